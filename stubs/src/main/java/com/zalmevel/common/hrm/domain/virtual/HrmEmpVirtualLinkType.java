// Stand-in for HrmEmpVirtualLinkType of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.virtual;

public enum HrmEmpVirtualLinkType {
    direct_superior, all_super, direct_subordinates, all_subordinates
}
