// Stand-in for FormFieldI18nDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.field.i18n;

import lombok.Data;

@Data
public class FormFieldI18nDto {
    private String titleI18n;
    private String title;
    private Long id;
}
