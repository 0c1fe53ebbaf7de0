// Stand-in for FormTableField of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity;

import lombok.Data;
import lombok.experimental.Accessors;
import lombok.EqualsAndHashCode;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.common.form.metadata.field.FormField;

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class FormTableField extends IdEntity {
    private FormField formField;
    private String tenantKey;
    private String columnName;
    private String dynamic;
    private Integer scale;
    private Integer typeLen;
    private String columnType;
    private Boolean systemField;
    private String tempContent;
    private Long formTableId;
}
