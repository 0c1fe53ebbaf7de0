package com.zalmevel.ebuilder.form.common.entity.field.systemfield;

/**
 * System columns that every form main table physically holds besides id, create_time,
 * update_time and form_data_id.
 */
public enum SystemFieldInitializeEnum implements ISystemField {
    creator("创建者"),
    updater("最后更新人"),
    data_status("数据状态"),
    flow_status("流程状态"),
    current_step("当前节点"),
    classification("密级"),
    flow_system_number("流程编号"),
    add_batch_id("批量新增数据批次号"),
    update_batch_id("批量更新数据批次号"),
    flow_id("请求ID"),
    eb_workflow_id("关联流程ID");

    private final String showName;

    SystemFieldInitializeEnum(String showName) {
        this.showName = showName;
    }

    /** The system column of the column name (case ignored), null for another name. */
    public static SystemFieldInitializeEnum getSystemField(String fieldName) {
        for (SystemFieldInitializeEnum e : values()) {
            // Case is ignored, so FLOW_STATUS finds flow_status; a null name matches nothing and
            // gives null.
            if (e.name().equalsIgnoreCase(fieldName)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String getFieldName() {
        // The constant name is the column name, so renaming a constant changes the column it
        // stands for.
        return name();
    }

    @Override
    public String getShowName() {
        return showName;
    }
}
