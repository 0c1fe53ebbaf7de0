/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonEmployeePlusService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

/**
 * Employee directory, further lookups.
 */
public interface HrmCommonEmployeePlusService {

    Long getSubcompanyIdByEmployeeId(Long employeeId, String tenantKey);
}
