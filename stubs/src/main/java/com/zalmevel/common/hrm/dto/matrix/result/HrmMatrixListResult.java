// Stand-in for HrmMatrixListResult of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix.result;

import lombok.Data;

@Data
public class HrmMatrixListResult {
    private Object id;
    private String name;
}
