package com.zalmevel.ebuilder.form.common.utils;

/**
 * Operate types of the form operation log; the name is the operatetype the log rows carry.
 */
public enum OperateLogTypeEnum {
    add(0L, "新建"),
    update(0L, "编辑"),
    delete(0L, "删除"),
    view(0L, "查看"),
    buttonClick(0L, "按钮操作"),
    export(0L, "导出"),
    imports(0L, "导入");

    private final long labelid;
    private final String displayName;

    OperateLogTypeEnum(long labelid, String displayName) {
        this.labelid = labelid;
        this.displayName = displayName;
    }

    public long getLabelid() {
        return labelid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The constant of an operate type, or null when there is none.
     */
    public static OperateLogTypeEnum getOperateLogType(String operateType) {
        for (OperateLogTypeEnum value : values()) {
            if (value.name().equalsIgnoreCase(operateType)) {
                return value;
            }
        }
        return null;
    }
}
