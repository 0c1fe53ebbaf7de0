/*
 * Pairs a view with one field it filters on, both by id.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview;

import lombok.Data;

@Data
public class ViewFilter {
    private Long viewId;

    private Long fieldId;
}
