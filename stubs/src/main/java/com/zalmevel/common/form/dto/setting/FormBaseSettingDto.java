// Stand-in for FormBaseSettingDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.setting;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.entity.data.OrganizationFieldDisplayType;

@Data
public class FormBaseSettingDto {
    private String levelSeparator;
    private OrganizationFieldDisplayType departmentLevel;
    private OrganizationFieldDisplayType subCompanyLevel;
}
