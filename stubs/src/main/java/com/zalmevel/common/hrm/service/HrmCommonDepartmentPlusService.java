/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonDepartmentPlusService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import com.zalmevel.common.hrm.entity.department.HrmDepartment;

import java.util.List;

/**
 * Subcompany tree.
 */
public interface HrmCommonDepartmentPlusService {

    /** Subcompanies below the given one: every level when all, else one level. */
    List<HrmDepartment> findChildsBySubcompanyId(Long subcompanyId, boolean all, String tenantKey);

    /** Every subcompany above the given one. */
    List<HrmDepartment> findSupersBySubcompanyId(Long subcompanyId, String tenantKey);
}
