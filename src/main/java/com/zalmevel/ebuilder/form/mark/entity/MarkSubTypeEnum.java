/*
 * Enumerates subcompany attributes with a numeric code, a label id and a description; getDataSrc
 * maps a code back to its constant.
 */
package com.zalmevel.ebuilder.form.mark.entity;

import com.zalmevel.common.i18n.label.SystemEnv;

public enum MarkSubTypeEnum {

    SUBC_CODE(0, 174074L, SystemEnv.getHtmlLabelName(190491L, "分部编号")),
    SUBC_NAME(1, 174706L, SystemEnv.getHtmlLabelName(190492L, "分部名称")),
    SUBC_DESC(2, 174662L, SystemEnv.getHtmlLabelName(190493L, "分部备注")),
    SUBC_SUP_SUBC(3, 174663L, SystemEnv.getHtmlLabelName(190494L, "上级分部")),
    /**
     * Reuses label 190494L from SUBC_SUP_SUBC and appends "ID", so the two descriptions differ
     * only by that suffix.
     */
    SUBC_SUP_SUBC_ID(4, 174664L, SystemEnv.getHtmlLabelName(190494L, "上级分部") + "ID"),
            ;

    private int value;
    private long labelid;
    private String desc;

    MarkSubTypeEnum(int value, long labelid, String desc) {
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
     * Linear scan over values(); e.g. 3 returns SUBC_SUP_SUBC, while 5 or any negative code
     * returns null.
     */
    public static MarkSubTypeEnum getDataSrc(int value) {
        for (MarkSubTypeEnum dataSrc : MarkSubTypeEnum.values()) {
            if (dataSrc.getValue() == value)
                return dataSrc;
        }
        return null;
    }
}
