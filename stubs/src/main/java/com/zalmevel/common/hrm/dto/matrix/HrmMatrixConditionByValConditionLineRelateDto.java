// Stand-in for HrmMatrixConditionByValConditionLineRelateDto of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;

/** One condition cell of a matrix line: the condition column and the value (id and name) it holds. */
@Data
public class HrmMatrixConditionByValConditionLineRelateDto {
    private Long conditionConfigId;
    private String newRelateId;
    private String relateName;
}
