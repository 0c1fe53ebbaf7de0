// Stand-in for HrmMatrixRemoteConditionByValLineSplitParam of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix.param;

import lombok.Data;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValValueLineSplitDto;
import java.util.List;

@Data
public class HrmMatrixRemoteConditionByValLineSplitParam {
    private Long matrixId;
    private List<HrmMatrixConditionByValValueLineSplitDto> valueDtoList;
    private List<Long> conditionConfigIdList;
    private Boolean buildName;
}
