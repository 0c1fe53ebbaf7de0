// Stand-in for HrmOrgBrowserLevelType of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.browsercondition.type;

public class HrmOrgBrowserLevelType {
    public static final String allorganizationPath = "allorganizationPath";
}
