/*
 * Names the three top-level view kinds, each with a label id and a Chinese description. All three
 * use the two-argument constructor.
 */
package com.zalmevel.ebuilder.form.client.entity.view;

/**
 * 视图类型
 */
public enum ViewTypeEnum {

    formView(212440L, "表单视图"),
    tableView(212441L, "表格视图"),
    advanceView(212442L, "高级视图");

    private final String desc;
    private long labelId;

    public long getLabelId() {
        return labelId;
    }
    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    /**
     * A constant built with this constructor would keep labelId at 0.
     */
    private ViewTypeEnum(String desc) {
        this.desc = desc;
    }

    private ViewTypeEnum(long labelId,String desc) {
        this.desc = desc;
        this.labelId = labelId;
    }

    public String getDesc() {
        return desc;
    }
}
