// Stand-in for HrmEmpRelationCondition of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.organization;

import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/** Which superior/subordinate links of the given employees to look up. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HrmEmpRelationCondition {
    private List<Long> ids;
    private String tenantKey;
    private HrmEmpRelationType relationType;
    /** Only employees that are not external. */
    private boolean normalEmp;
}
