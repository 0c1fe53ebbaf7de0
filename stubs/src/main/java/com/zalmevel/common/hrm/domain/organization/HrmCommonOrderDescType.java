// Stand-in for HrmCommonOrderDescType of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.organization;

public enum HrmCommonOrderDescType {
    asc, desc
}
