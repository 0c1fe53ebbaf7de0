// Stand-in for HrmMatrixConditionByValConditionLineRelateDto of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;

@Data
public class HrmMatrixConditionByValConditionLineRelateDto {
    private Object newRelateId;
    private Object relateName;
    private Long conditionConfigId;
}
