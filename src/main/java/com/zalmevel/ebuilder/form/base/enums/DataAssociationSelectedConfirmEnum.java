/*
 * Pairs the two confirmation states of selected source data with an int code, a Chinese fallback
 * text and a label id.
 */
package com.zalmevel.ebuilder.form.base.enums;

/**
 * 数据关联 源数据是否选中
 */
public enum  DataAssociationSelectedConfirmEnum {
    CONFIRMED(1, "确定", 190448L),
    UN_CONFIRMED(0, "未确定", 190449L);

    private int code;
    private String desc;
    private Long labelid;

    DataAssociationSelectedConfirmEnum(int code, String desc, Long labelid) {
        this.code = code;
        this.desc = desc;
        this.labelid = labelid;
    }

    /**
     * The code differs from the ordinal: CONFIRMED has ordinal 0 but code 1, so compare against
     * getCode, not ordinal().
     */
    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Long getLabelid() {
        return labelid;
    }
}
