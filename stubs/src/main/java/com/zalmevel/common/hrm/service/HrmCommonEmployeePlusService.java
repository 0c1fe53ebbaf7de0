/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonEmployeePlusService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import java.util.List;

/**
 * Employee directory, further lookups.
 */
public interface HrmCommonEmployeePlusService {

    Long getSubcompanyIdByEmployeeId(Long employeeId, String tenantKey);

    /** Ids of the employees of a subcompany, and of the subcompanies below it when containSub. */
    List<Long> findListBySubcompanyId(Long subcompanyId, boolean containSub, String tenantKey);
}
