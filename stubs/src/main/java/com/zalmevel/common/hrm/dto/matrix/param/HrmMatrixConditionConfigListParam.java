// Stand-in for HrmMatrixConditionConfigListParam of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix.param;

import lombok.Data;

@Data
public class HrmMatrixConditionConfigListParam {
    private String name;
    private Boolean loadCustomBrowserDetail;
}
