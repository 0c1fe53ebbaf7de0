// Stand-in for HrmMatrixListParam of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix.param;

import lombok.Data;
import java.util.List;

@Data
public class HrmMatrixListParam {
    private List<Long> idList;
}
