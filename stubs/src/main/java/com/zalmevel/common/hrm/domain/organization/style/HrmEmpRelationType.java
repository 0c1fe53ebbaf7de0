/*
 * Stand-in for the HRM server (employee/department/position directory): HrmEmpRelationType, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.domain.organization.style;

/**
 * Relations between employees through the superior of each.
 */
public enum HrmEmpRelationType {
    all_subordinates, direct_subordinates, direct_superior, all_superiors, all_superior
}
