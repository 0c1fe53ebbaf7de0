// Stand-in for FormFieldDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.field;

import lombok.Data;
import com.zalmevel.common.form.component.base.ComponentType;

@Data
public class FormFieldDto {
    private ComponentType componentKey;
    private String title;
    private String columnName;
    private String dataKey;
    private Long formId;
    private Long fieldId;
    private Long formTableId;
    private Long subFormId;
}
