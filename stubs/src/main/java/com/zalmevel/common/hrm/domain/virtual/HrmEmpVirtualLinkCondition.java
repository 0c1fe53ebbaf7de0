// Stand-in for HrmEmpVirtualLinkCondition of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.virtual;

import lombok.Data;
import java.util.List;

@Data
public class HrmEmpVirtualLinkCondition {
    private List<Long> ids;
    private HrmEmpVirtualLinkType linkType;
    private List<Long> virtualIds;
    private String tenantKey;

    public static Object builder() {
        return null;
    }
}
