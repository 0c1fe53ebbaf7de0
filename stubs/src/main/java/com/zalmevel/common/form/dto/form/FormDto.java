// Stand-in for FormDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.form;

import lombok.Data;

@Data
public class FormDto {
    private Long id;
    private Boolean physicalTable;
}
