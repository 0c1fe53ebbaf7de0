package com.zalmevel.ebuilder.form.multiphysical;

import com.zalmevel.common.form.physical.entity.FormTableField;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Fields of a form that moved from one physical table to another: SQL on the old table has these
 * fields' columns rewritten to the new table.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldReplaceDTO {

    private String oldTableName;

    private String newTableName;

    private List<FormTableField> fields;

    private List<String> fieldNames;
}
