// Stand-in for FormTableColumnCreateDto of the platform common library (common.form: creating physical tables) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity.dto.create.table;

import lombok.Data;
import lombok.NoArgsConstructor;

/** A column of a table to create: name, SQL type, length and scale, its default clause (e.g. " default 0 "), the field type it stores. */
@Data
@NoArgsConstructor
public class FormTableColumnCreateDto {
    private String columnName;
    private String columnType;
    private Integer columnLen;
    private Integer columnScale;
    private String defaultValue;
    private String comment;
    private String fieldType;

    public FormTableColumnCreateDto(String columnName, String columnType, Integer columnLen, Integer columnScale, String defaultValue,
            String comment) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnLen = columnLen;
        this.columnScale = columnScale;
        this.defaultValue = defaultValue;
        this.comment = comment;
    }

    /** The column definition, e.g. "name varchar(100)", "amount decimal(18,2)" or "is_top bigint(20) default 0". */
    public String getSql() {
        StringBuilder sb = new StringBuilder(columnName).append(' ').append(columnType);
        if (columnLen != null && columnLen > 0) {
            sb.append('(').append(columnLen);
            if (columnScale != null && columnScale >= 0) {
                sb.append(',').append(columnScale);
            }
            sb.append(')');
        }
        if (defaultValue != null && !defaultValue.isBlank()) {
            sb.append(' ').append(defaultValue.trim());
        }
        if (comment != null && !comment.isEmpty()) {
            sb.append(" comment '").append(comment.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
