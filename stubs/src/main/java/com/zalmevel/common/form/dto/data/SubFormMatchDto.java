// Stand-in for SubFormMatchDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.data;

import lombok.Data;
import com.zalmevel.common.form.dto.enums.DataUpdatePolicy;

@Data
public class SubFormMatchDto {
    private Boolean cover;
    private DataUpdatePolicy subFormMatchMore;
    private DataUpdatePolicy subFormNoMatch;
}
