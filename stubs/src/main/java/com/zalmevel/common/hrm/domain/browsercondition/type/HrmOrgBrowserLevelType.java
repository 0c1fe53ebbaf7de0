// Stand-in for HrmOrgBrowserLevelType of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.browsercondition.type;

public enum HrmOrgBrowserLevelType {
    allorganizationPath, department, subcompany
}
