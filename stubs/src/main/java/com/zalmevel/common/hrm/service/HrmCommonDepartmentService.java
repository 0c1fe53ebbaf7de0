/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonDepartmentService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationCodition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.teams.domain.department.SimpleDepartment;

import java.util.List;

/**
 * Department tree.
 */
public interface HrmCommonDepartmentService {

    /** Ids of every department below the given one. */
    List<Long> getAllChild(String tenantKey, Long departmentId);

    /** Ids of every department above the given one. */
    List<Long> getAllParent(String tenantKey, Long departmentId);

    /** Departments below the given one: every level when all, else one level. */
    List<SimpleDepartment> getChildDepartment(String tenantKey, Long departmentId, boolean all);

    /** resultType: a {@link com.zalmevel.common.hrm.domain.organization.HrmConditionResultType} name. */
    List<HrmDepartment> queryOrgsByCondidtion(HrmOrgCondition condition, String resultType);

    /** The orgs related to the given ones as the query type says (no type: the given orgs themselves). */
    List<HrmDepartmentComInfo> findOrgRelationByCondtion(HrmOrgRelationCodition condition);
}
