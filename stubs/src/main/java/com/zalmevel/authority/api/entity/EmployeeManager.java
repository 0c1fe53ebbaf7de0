// Stand-in for EmployeeManager of the authority server (not in this repository); members as the parts use them.
package com.zalmevel.authority.api.entity;

import lombok.Data;

/** An administrator account (table auth_employee_manager): its employee id and user name. */
@Data
public class EmployeeManager {
    private Long id;
    private String tenantKey;
    private String username;
}
