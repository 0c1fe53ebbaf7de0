/*
 * Describes the two set-top types, each with a string code, a description and a numeric label id,
 * all read through plain getters.
 */
package com.zalmevel.ebuilder.form.base.contants;

public enum SetTopTypeEnum {

    /**
     * The codes are the strings "1" and "2", so a lookup by code must compare text rather than
     * numbers.
     */
    RULE_SET_TOP_TYPE("1","规则置顶",190242L),

    MANUAL_SET_TOP_TYPE("2","手动置顶",190243L);

    private String code;
    private String desc;
    private Long labelid;

    SetTopTypeEnum(String code,String desc,Long labelid){
        this.code = code;
        this.desc = desc;
        this.labelid = labelid;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Long getLabelid() {
        return labelid;
    }
}
