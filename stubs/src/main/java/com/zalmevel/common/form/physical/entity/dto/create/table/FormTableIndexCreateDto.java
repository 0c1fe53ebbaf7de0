// Stand-in for FormTableIndexCreateDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity.dto.create.table;

import lombok.Data;
import java.util.List;

@Data
public class FormTableIndexCreateDto {
    private List<String> columnNames;
    private String indexName;
}
