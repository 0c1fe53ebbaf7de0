// Stand-in for HrmMatrixConditionByValValueLineSplitDto of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;
import java.util.List;

@Data
public class HrmMatrixConditionByValValueLineSplitDto {
    private Long valueConfigId;
    private List<Long> relateIdList;
    private Long splitId;
}
