// Stand-in for HrmMatrixConditionByValConditionLineSplitDto of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;

import java.util.List;

/** For one asked value split: the condition cells of each matching matrix line. */
@Data
public class HrmMatrixConditionByValConditionLineSplitDto {
    private Long splitId;
    private List<HrmMatrixConditionByValConditionLineDto> conditionLineDtoList;
}
