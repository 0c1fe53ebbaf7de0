// Stand-in for HrmEmpVirtualLinkCondition of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.virtual;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/** Which links of a virtual organisation to look up: of the given employees, of one kind, in the given virtual orgs. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HrmEmpVirtualLinkCondition {
    private List<Long> ids;
    private HrmEmpVirtualLinkType linkType;
    private List<Long> virtualIds;
    private String tenantKey;
}
