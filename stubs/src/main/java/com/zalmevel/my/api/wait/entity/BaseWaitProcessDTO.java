// Stand-in for BaseWaitProcessDTO of the "my" personal-center server (not in this repository); members as the parts use them.
package com.zalmevel.my.api.wait.entity;

import lombok.Data;

/** A to-do (waiting) item: an entity of a module that an employee has to handle. */
@Data
public class BaseWaitProcessDTO {
    private Long entityId;
    private String module;
    private String title;
    private Long employeeId;
    private String tenantKey;
}
