/*
 * Pairs each table name with a column and the value in that column that marks a row as third-party
 * data. Constants declared without arguments take column "third_party_flag" with value "1". The
 * first three name their own pair; for example, ebdf_markset uses mark_source_type with "front",
 * and form_table_field uses system_field with "0".
 */
package com.zalmevel.ebuilder.form.thirdparty;

public enum ThirdPartyTableEnum {
    form_layout_multiple("is_sys", "0"),
    form_table_field("system_field", "0"),
    ebdf_markset("mark_source_type", "front"),
    ebdf_list,
    ebdf_button,
    ebdf_list_filter,
    ebdf_button_permission,
    ebdf_data_association,
    ebdf_list_field,
    ebdf_list_order,
    ebdf_permission,
    ebdf_calendar_resource,
    ebdf_association_permission,
    ebdf_group,
    ebdf_resource_usage,
    ebdf_list_permission,
    ebdf_kanban,
    ebdf_distribute,
    ebdf_data_association_group,
    ebdf_mindmap,
    ebdf_gantt_chart,
    ebdf_obj;

    private final String column;
    private final String thridPartyValue;

    ThirdPartyTableEnum() {
        this.column = "third_party_flag";
        this.thridPartyValue = "1";
    }

    ThirdPartyTableEnum(String column, String thridPartyValue) {
        this.column = column;
        this.thridPartyValue = thridPartyValue;
    }

    public String getColumn() {
        return column;
    }

    public String getThridPartyValue() {
        return thridPartyValue;
    }
}
