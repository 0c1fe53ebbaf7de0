// Stand-in for HrmEmployeeVirtualCondition of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.virtual;

import lombok.Data;
import java.util.List;

@Data
public class HrmEmployeeVirtualCondition {
    private String tenantKey;
    private List<Long> virtualIdList;
    private List<Long> employeeIdList;
}
