// Stand-in for HrmMatrixConditionConfigDto of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;

import java.util.Map;

/** A condition column of an HRM matrix: its kind (type), whether it takes one value, and a custom browser. */
@Data
public class HrmMatrixConditionConfigDto {
    private Long id;
    private Long matrixId;
    private String name;
    private String type;
    private Integer singleType;
    private Map<String, String> customBrowser;
}
