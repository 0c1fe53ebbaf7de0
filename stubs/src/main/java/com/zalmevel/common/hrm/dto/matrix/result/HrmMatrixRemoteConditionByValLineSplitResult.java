// Stand-in for HrmMatrixRemoteConditionByValLineSplitResult of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix.result;

import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineSplitDto;
import lombok.Data;

import java.util.List;

/** Per matrix: the condition cells of the lines whose value cells matched. */
@Data
public class HrmMatrixRemoteConditionByValLineSplitResult {
    private Long matrixId;
    private List<HrmMatrixConditionByValConditionLineSplitDto> splitDtoList;
}
