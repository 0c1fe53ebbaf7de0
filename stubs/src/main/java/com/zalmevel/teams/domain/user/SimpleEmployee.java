// Stand-in for the platform's HRM server (teams): an employee as the user directory hands it out; it is also what
// UserContext answers for the signed-in user.
package com.zalmevel.teams.domain.user;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.teams.security.user.User;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SimpleEmployee extends User {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long subCompanyId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long positionId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long superiorId;

    private String mobile;

    private String email;

    private String account;

    private String jobNum;

    private Integer secLevel;

    private Avatar avatar;

    /** The id of the employee's position. */
    public Long getPosition() {
        return positionId;
    }

    public SimpleEmployee() {
    }

    public SimpleEmployee(String tenantKey) {
        setTenantKey(tenantKey);
    }
}
