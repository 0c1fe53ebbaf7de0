// Stand-in for FormBuilderDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder.dto;

import lombok.Data;
import com.zalmevel.common.form.dto.field.simple.FormFieldSimpleDto;
import com.zalmevel.common.form.dto.form.FormDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import java.util.List;

@Data
public class FormBuilderDto {
    private List<FormFieldSimpleDto> fieldList;
    private FormDto form;
    private FormLayoutVersion formLayout;
}
