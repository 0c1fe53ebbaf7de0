// Stand-in for FormTable of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.physical.enums.FormTableType;

@Data
@EqualsAndHashCode(callSuper = true)
public class FormTable extends IdEntity {
    private FormTableType tableType;
    private String tableName;
    private String formName;
    private Form form;
    /** 0 for a table in use; another value for a deleted one. */
    private int deleteType;
}
