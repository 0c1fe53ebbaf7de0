/*
 * Names the advanced view kinds, each paired with a label id and a Chinese description, and finds
 * a kind by its constant name.
 */
package com.zalmevel.ebuilder.form.client.entity.view;

/**
 * 高级视图类型
 */
public enum AdvanceViewTypeEnum {

    calendar(212435L, "日历"),
    occupy(212436L, "占用视图"),
    kanban(212437L, "看板"),
    mindMap(212438L, "思维导图"),
    gantt(212439L, "甘特图")
    ;

    private final String desc;
    private long labelId;

    public long getLabelId() {
        return labelId;
    }
    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    private AdvanceViewTypeEnum(long labelId,String desc) {
        this.desc = desc;
        this.labelId = labelId;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Compares the key exactly and case-sensitively with each constant's name, and returns null
     * for no match or a null key. For example, "gantt" gives gantt but "Gantt" gives null.
     */
    public static AdvanceViewTypeEnum convertAdvanceTypeEnum(String key) {
        for (AdvanceViewTypeEnum typeEnum : AdvanceViewTypeEnum.values()) {
            if (typeEnum.name().equals(key)) {
                return typeEnum;
            }
        }
        return null;
    }
}
