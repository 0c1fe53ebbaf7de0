// Stand-in for FormFieldSimpleDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.field.simple;

import lombok.Data;

@Data
public class FormFieldSimpleDto {
    private Long id;
    private String title;
    private String dataKey;
    private String componentKey;
    private String customId;
    private Boolean isBusiness;
}
