// Stand-in for HrmMatrixRemoteConditionByValLineSplitResult of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix.result;

import lombok.Data;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineSplitDto;
import java.util.List;

@Data
public class HrmMatrixRemoteConditionByValLineSplitResult {
    private List<HrmMatrixConditionByValConditionLineSplitDto> splitDtoList;
    private Object matrixId;
}
