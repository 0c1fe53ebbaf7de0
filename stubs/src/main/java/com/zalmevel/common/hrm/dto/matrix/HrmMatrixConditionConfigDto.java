// Stand-in for HrmMatrixConditionConfigDto of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.matrix;

import lombok.Data;
import java.util.Map;

@Data
public class HrmMatrixConditionConfigDto {
    private Object type;
    private Map<String, String> customBrowser;
    private Object id;
    private Object name;
    private Object singleType;
}
