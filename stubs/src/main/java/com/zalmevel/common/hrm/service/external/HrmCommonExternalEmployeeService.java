/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonExternalEmployeeService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service.external;

/**
 * External (outside the organisation) employees.
 */
public interface HrmCommonExternalEmployeeService {

    boolean ifExternalEmpInThisTenant(Long employeeId, String tenantKey);
}
