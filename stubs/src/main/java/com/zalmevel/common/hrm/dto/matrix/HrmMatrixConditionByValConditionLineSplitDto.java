// Stand-in for HrmMatrixConditionByValConditionLineSplitDto of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;
import java.util.List;

@Data
public class HrmMatrixConditionByValConditionLineSplitDto {
    private List<HrmMatrixConditionByValConditionLineDto> conditionLineDtoList;
}
