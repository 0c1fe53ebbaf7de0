/*
 * Lists the resource kinds a search result can belong to, each holding a type code and a display
 * label read through getType and getName.
 */
package com.zalmevel.ebuilder.app.api.rest.enums;

/**
 * @Description 全局搜索 对外枚举
 */
public enum AppCommonSearchEnum {
    FOLDER("FOLDER", "文件夹"),
    APP("APP", "应用"),
    MENU("MENU", "菜单"),
    FORM("FORM", "表单"),
    VIEW("VIEW", "视图"),
    WORKFLOW("WORKFLOW", "流程"),
    PAGE("PAGE", "页面"),
    REPORT_FORMS("REPORT_FORMS", "报表"),
    RELEVANCE("RELEVANCE", "关联"),
    BUTTON("BUTTON", "按钮"),
    MULTI_REPORT("MULTI_REPORT", "多级填报");

    /**
     * For every constant shown, type equals the constant's own Enum.name(), so either gives the
     * same code; getName returns the label instead.
     */
    final String type;
    final String name;

    AppCommonSearchEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
