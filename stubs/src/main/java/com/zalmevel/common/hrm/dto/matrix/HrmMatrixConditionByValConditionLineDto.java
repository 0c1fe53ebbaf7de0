// Stand-in for HrmMatrixConditionByValConditionLineDto of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;
import java.util.List;

@Data
public class HrmMatrixConditionByValConditionLineDto {
    private List<HrmMatrixConditionByValConditionLineRelateDto> relateDtoList;
}
