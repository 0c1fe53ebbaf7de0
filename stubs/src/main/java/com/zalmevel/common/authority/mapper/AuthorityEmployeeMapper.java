// Stand-in for AuthorityEmployeeMapper of the platform authority library (common.authority) (not in this repository); members as the parts use them.
package com.zalmevel.common.authority.mapper;

import com.zalmevel.authority.api.entity.EmployeeManager;

public interface AuthorityEmployeeMapper {
    /** The administrator record of the employee, or null when the employee is none. */
    EmployeeManager selectByPrimaryKey(Long employeeId, String tenantKey);
}
