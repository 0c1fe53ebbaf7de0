/*
 * Department attributes a mark can draw on, each with a numeric code, a label id and a display
 * text, found by code through getDataSrc.
 */
package com.zalmevel.ebuilder.form.mark.entity;

/**
 * Same layout as MarkSubTypeEnum: numeric code, label id and text for department fields.
 */
public enum MarkDepTypeEnum {

    /**
     * Codes run 0 to 5 without gaps, and every constant has label id 0.
     */
    DEPT_CODE(0, 0L, "部门编号"),
    DEPT_NAME(1, 0L, "部门名称"),
    DEPT_DESC(2, 0L, "部门备注"),
    DEPT_SUBC(3, 0L, "所属分部"),
    DEPT_SUP_DEP(4, 0L, "上级部门"),
    DEPT_SUP_DEP_ID(5, 0L, "上级部门ID");

    private int value;
    private long labelid;
    private String desc;

    MarkDepTypeEnum(int value, long labelid, String desc) {
        this.value = value;
        this.labelid = labelid;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public long getLabelid() {
        return labelid;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear search over the constants; a code outside 0 to 5, e.g. 6, returns null rather than
     * throwing.
     */
    public static MarkDepTypeEnum getDataSrc(int value) {
        for (MarkDepTypeEnum dataSrc : MarkDepTypeEnum.values()) {
            if (dataSrc.getValue() == value) {
                return dataSrc;
            }
        }
        return null;
    }
}
