package com.zalmevel.ebuilder.form.common.utils.button;

/**
 * Groups of button positions; a position key is "id_code".
 */
public enum GroupType {
    Form("form", "表单"),
    Table("table", "列表"),
    Kanban("kanban", "看板"),
    Calendar("calendar", "日历"),
    Gantt("gantt", "甘特图");

    private final String code;
    private final String txt;

    GroupType(String code, String txt) {
        this.code = code;
        this.txt = txt;
    }

    public String getCode() {
        return code;
    }

    public String getTxt() {
        return txt;
    }

    /**
     * The group of a code; unknown codes count as Form.
     */
    public static GroupType getGroupType(String code) {
        for (GroupType type : values()) {
            // Case-insensitive: "TABLE" gives Table. A null code matches nothing.
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        // An unknown, misspelt or null code becomes Form rather than null.
        return Form;
    }
}
