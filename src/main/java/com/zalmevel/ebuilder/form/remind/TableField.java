/*
 * Links a form field id to its database column name.
 */
package com.zalmevel.ebuilder.form.remind;

import lombok.Data;

@Data
public class TableField {
    private Long fieldId;

    private String columnName;
}
