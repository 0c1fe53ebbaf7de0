/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonExtraOrganizationService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service.extra;

import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Extra (part-time) posts of employees.
 */
public interface HrmCommonExtraOrganizationService {

    List<QueryExtraBaseInfoResult> getAllExtraOrgInfos(Long employeeId, String tenantKey);

    /** A part-time identity as an employee: the employee with the department and position of that post. */
    SimpleEmployee getPartTimeEmployeeInfo(Long extraInfoId);
}
