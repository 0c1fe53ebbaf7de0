// Stand-in for FormTable of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.teams.core.entity.IdEntity;

@Data
@EqualsAndHashCode(callSuper = true)
public class FormTable extends IdEntity {
    private Object tableType;
    private String tableName;
    private Object formName;
    private Object form;
}
