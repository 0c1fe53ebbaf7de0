// Stand-in for FormDataTemplateDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.datasource;

import lombok.Data;
import java.util.List;

@Data
public class FormDataTemplateDto {
    private List<FormDataTemplateDetailDto> detailsList;
}
