// Stand-in for FormTableColumnCreateDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity.dto.create.table;

import lombok.Data;

@Data
public class FormTableColumnCreateDto {
    private Integer columnScale;
    private String columnName;
    private String columnType;
    private Integer columnLen;
    private String fieldType;
    private Object sql;
}
