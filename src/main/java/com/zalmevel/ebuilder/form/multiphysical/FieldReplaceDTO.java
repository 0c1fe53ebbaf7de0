package com.zalmevel.ebuilder.form.multiphysical;

import com.zalmevel.common.form.physical.entity.FormTableField;
import java.util.List;
import java.util.stream.Collectors;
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

    /** The column names of the moved fields; when not given, those of the fields. */
    private List<String> fieldNames;

    private List<FormTableField> fields;

    /**
     * An explicitly set list wins, even an empty one. Otherwise a new list is built from fields on
     * every call, so changes to it are not kept.
     */
    public List<String> getFieldNames() {
        if (fieldNames == null && fields != null) {
            return fields.stream().map(FormTableField::getColumnName).collect(Collectors.toList());
        }
        return fieldNames;
    }
}
