// Stand-in for HrmOrgRelationCodition of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.orgrelation;

import lombok.Data;
import java.util.List;

@Data
public class HrmOrgRelationCodition {
    private List<Long> ids;
    private String tenantKey;
    private HrmOrgRelationQueryType queryType;
    private Boolean constainDisableOrg;
}
