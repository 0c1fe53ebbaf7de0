/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonExternalEmployeeService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service.external;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * External (outside the organisation) employees.
 */
public interface HrmCommonExternalEmployeeService {

    boolean ifExternalEmpInThisTenant(Long employeeId, String tenantKey);

    /** Every external employee of the tenant. */
    List<SimpleEmployee> queryByTenantKey(String tenantKey);
}
