// Stand-in for QueryWaitDTO of the "my" personal-center server (not in this repository); members as the parts use them.
package com.zalmevel.my.api.wait.entity;

import lombok.Data;

/** Which to-do items to list: of an employee, in a module. */
@Data
public class QueryWaitDTO {
    private String module;
    private Long employeeId;
    private String tenantKey;
}
