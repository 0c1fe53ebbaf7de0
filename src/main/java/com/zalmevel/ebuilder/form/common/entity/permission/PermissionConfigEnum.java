package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * Objects whose permissions the unified permission screens configure; the id is the type string the
 * requests carry.
 */
public enum PermissionConfigEnum {
    Form("form", "表单"),
    FormView("formView", "视图"),
    FormButton("formButton", "按钮"),
    FormRelation("formRelation", "关联"),
    Page("page", "页面"),
    Report("report", "报表");

    /**
     * id is the lower-camel request string, such as "formView" for FormView. name is the display
     * text.
     */
    private final String id;
    private final String name;

    PermissionConfigEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
