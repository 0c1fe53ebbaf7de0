/*
 * Enumerates person attributes, each with a numeric code, a label id and a display description;
 * getDataSrc maps a stored code back to its constant.
 */
package com.zalmevel.ebuilder.form.mark.entity;

import com.zalmevel.common.i18n.label.SystemEnv;

public enum MarkHrmTypeEnum {
    /**
     * Each description is built once, when the enum class initializes, by calling
     * SystemEnv.getHtmlLabelName with the Chinese text as its second argument, and is not
     * recomputed on later getDesc calls.
     */
    HRM_CODE(0, 174063L, SystemEnv.getHtmlLabelName(190481L, "人员编号")),
    HRM_NAME(1, 174068L, SystemEnv.getHtmlLabelName(190482L, "人员名称")),
    HRM_MAIL(2, 174069L, SystemEnv.getHtmlLabelName(190483L, "电子邮件")),
    HRM_PHONE(3, 174070L, SystemEnv.getHtmlLabelName(190399L, "手机")),
    HRM_XINGMING(4, 174071L, SystemEnv.getHtmlLabelName(190484L, "人员姓名拼音首字母")),
    HRM_TELEPHONE(5, 174654L, SystemEnv.getHtmlLabelName(190485L, "办公电话")),
    HRM_SEX(6, 174655L, SystemEnv.getHtmlLabelName(190486L, "性别")),
    /**
     * The ID variants append the literal "ID" to the returned label, so their description is that
     * label plus the suffix.
     */
    HRM_DEPARTMENT_ID(7, 174656L, SystemEnv.getHtmlLabelName(189987L, "部门") + "ID"),
    HRM_DEPARTMENT_NAME(8, 174657L, SystemEnv.getHtmlLabelName(190478L, "部门名称")),
    HRM_SUPERIOR_ID(9, 174658L, SystemEnv.getHtmlLabelName(190487L, "上级") + "ID"),
    HRM_SUPERIOR_NAME(10, 174659L, SystemEnv.getHtmlLabelName(190488L, "上级名称")),
    HRM_POSITION_ID(11, 174660L, SystemEnv.getHtmlLabelName(190489L, "岗位") + "ID"),
    HRM_POSITION_NAME(12, 174661L, SystemEnv.getHtmlLabelName(190490L, "岗位名称")),
            ;


    private int value;
    private long labelid;
    private String desc;

    MarkHrmTypeEnum(int value, long labelid, String desc) {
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
     * Scans values() in declaration order and returns the constant whose code equals the argument,
     * e.g. 7 gives HRM_DEPARTMENT_ID; any code outside 0 to 12 gives null, which callers must
     * check.
     */
    public static MarkHrmTypeEnum getDataSrc(int value) {
        for (MarkHrmTypeEnum dataSrc : MarkHrmTypeEnum.values()) {
            if (dataSrc.getValue() == value)
                return dataSrc;
        }
        return null;
    }
}
