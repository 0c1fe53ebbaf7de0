// Stand-in for FormTableCreateDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity.dto.create.table;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class FormTableCreateDto {
    private List<FormTableColumnCreateDto> fieldList;
    private String tableName;
    private Long formId;
    private Long formTableId;
    private List<Map<String,String>> fixColumnIndexList;
}
