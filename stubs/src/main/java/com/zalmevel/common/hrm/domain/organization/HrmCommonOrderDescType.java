// Stand-in for HrmCommonOrderDescType of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.organization;

public class HrmCommonOrderDescType {
    public static final String asc = "asc";
    public static final String desc = "desc";
}
