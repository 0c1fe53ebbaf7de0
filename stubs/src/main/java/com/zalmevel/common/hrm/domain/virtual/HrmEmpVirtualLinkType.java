// Stand-in for HrmEmpVirtualLinkType of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.virtual;

public class HrmEmpVirtualLinkType {
    public static final String direct_subordinates = "direct_subordinates";
    public static final String all_super = "all_super";
    public static final String direct_superior = "direct_superior";
}
