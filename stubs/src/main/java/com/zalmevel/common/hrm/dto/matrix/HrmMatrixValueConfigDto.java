// Stand-in for HrmMatrixValueConfigDto of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;

/** A value column of an HRM matrix. */
@Data
public class HrmMatrixValueConfigDto {
    private Long id;
    private Long matrixId;
    private String name;
    private String type;
}
