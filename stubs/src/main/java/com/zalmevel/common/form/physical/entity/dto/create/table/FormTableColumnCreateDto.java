// Stand-in for FormTableColumnCreateDto of the platform common library (common.form: creating physical tables) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity.dto.create.table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A column of a table to create: name, SQL type, length and scale, the field type it stores. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FormTableColumnCreateDto {
    private String columnName;
    private String columnType;
    private Integer columnLen;
    private Integer columnScale;
    private String fieldType;
    private String comment;

    /** The column definition, e.g. "name varchar(100)" or "amount decimal(18,2)". */
    public String getSql() {
        StringBuilder sb = new StringBuilder(columnName).append(' ').append(columnType);
        if (columnLen != null && columnLen > 0) {
            sb.append('(').append(columnLen);
            if (columnScale != null && columnScale >= 0) {
                sb.append(',').append(columnScale);
            }
            sb.append(')');
        }
        if (comment != null && !comment.isEmpty()) {
            sb.append(" comment '").append(comment.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
