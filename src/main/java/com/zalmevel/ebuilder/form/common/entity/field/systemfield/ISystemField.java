package com.zalmevel.ebuilder.form.common.entity.field.systemfield;

/**
 * A system column of a form table: its column name and display name.
 */
public interface ISystemField {

    /**
     * The column name as stored in the table, for example flow_status.
     */
    String getFieldName();

    String getShowName();
}
