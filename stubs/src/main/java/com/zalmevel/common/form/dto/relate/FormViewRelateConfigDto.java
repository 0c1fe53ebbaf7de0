// Stand-in for FormViewRelateConfigDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.relate;

import lombok.Data;

@Data
public class FormViewRelateConfigDto {
    private Long fieldId;
    private String valueKey;
    private Boolean display;
    private Boolean readOnly;
    private Boolean required;
    private Boolean disableEdit;
}
