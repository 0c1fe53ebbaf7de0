/*
 * One generated mark with the field, column and table it belongs to.
 */
package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;

@Data
public class EbuilderGenerateMarkInfo {
    private String mark;

    private String fieldName;

    private String tableName;

    private Long fieldId;

    private Boolean physical;
}
