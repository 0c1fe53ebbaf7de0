// Stand-in for SelectFieldDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.field;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.common.form.dto.field.option.FieldOptionDto;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class SelectFieldDto extends FormFieldDto {
    private String optionBackgroundStyle;
    private List<FieldOptionDto> options;
}
