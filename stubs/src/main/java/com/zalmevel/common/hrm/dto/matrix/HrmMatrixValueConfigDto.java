// Stand-in for HrmMatrixValueConfigDto of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;

@Data
public class HrmMatrixValueConfigDto {
}
