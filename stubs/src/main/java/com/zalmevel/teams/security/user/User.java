// Stand-in for the platform's security library (teams): the signed-in user of a request (an employee of a tenant).
// id and employeeId are the employee's id; userId is the id of the account the employee belongs to.
package com.zalmevel.teams.security.user;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class User extends IdEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long employeeId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;

    private String tenantKey;

    private String name;

    private String username;

    private String lang;

    private SimpleDepartment department;

    public Long getDepartmentId() {
        return department == null ? null : department.getId();
    }
}
