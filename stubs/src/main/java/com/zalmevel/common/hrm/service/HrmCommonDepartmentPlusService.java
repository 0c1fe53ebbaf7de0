/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonDepartmentPlusService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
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

    /** The department and every department above it, from it upwards. */
    List<HrmDepartmentComInfo> findOrderedSuperDepartmentsBydeptId(Long departmentId, String tenantKey);

    /** The subcompanies on the way up from an org (itself included when it is one), from it upwards. */
    List<HrmDepartmentComInfo> findOrderedSuperSubcompanysBySubcompanyId(Long subcompanyId, String tenantKey);

    /** The top org of a virtual organisation (of the tenant's organisation when it has none of its own). */
    HrmDepartment findTopByVirtualId(Long virtualId, String tenantKey);
}
