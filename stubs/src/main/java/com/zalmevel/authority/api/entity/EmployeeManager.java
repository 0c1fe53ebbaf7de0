// Stand-in for EmployeeManager of the authority server (not in this repository); members as the parts use them.
package com.zalmevel.authority.api.entity;

import lombok.Data;

@Data
public class EmployeeManager {
    private String username;
    private Object id;
}
