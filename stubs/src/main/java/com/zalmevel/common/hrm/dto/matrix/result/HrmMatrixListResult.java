// Stand-in for HrmMatrixListResult of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix.result;

import lombok.Data;

/** An HRM matrix. */
@Data
public class HrmMatrixListResult {
    private Long id;
    private String name;
}
