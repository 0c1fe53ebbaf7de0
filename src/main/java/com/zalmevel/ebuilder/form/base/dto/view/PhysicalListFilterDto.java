/*
 * Adds a nullable single flag to the inherited list filter fields; when it is never set it stays
 * null.
 */
package com.zalmevel.ebuilder.form.base.dto.view;

import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;

public class PhysicalListFilterDto extends ListFilter {

    private Boolean single;

    public Boolean getSingle() {
        return single;
    }

    public void setSingle(Boolean single) {
        this.single = single;
    }
}
