/*
 * Checked, shown and order settings of a group's tile option; Lombok adds the accessors.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;

@Data
public class ListGroupTileOptionAllConfig {
    private Boolean isChecked;

    private Boolean isShow;

    private Integer showOrder;
}
