/*
 * Lists kinds of owning entity, each with a Chinese description and a numeric label id. obj and
 * formdata_report share the same description and label id.
 */
package com.zalmevel.ebuilder.form.base.utils;

public enum BelongType {

    app("应用",190363L),obj("表单",190069L),obj_data("表单数据",190135L), formdata_report("表单", 190069L);

    private String description;
    private Long labelid;

    BelongType(String description, Long labelid) {
        this.description = description;
        this.labelid = labelid;
    }

    public String getDescription() {
        return description;
    }

    public Long getLabelid() {
        return labelid;
    }
}
