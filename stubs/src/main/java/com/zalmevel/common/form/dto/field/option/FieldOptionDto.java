// Stand-in for FieldOptionDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.field.option;

import lombok.Data;

@Data
public class FieldOptionDto {
    private Long selectionId;
    private String name;
    private String valueKey;
    private String styleConfig;
}
