// Stand-in for the platform's HRM server (teams): an employee as the user directory hands it out; it is also what
// UserContext answers for the signed-in user.
package com.zalmevel.teams.domain.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.teams.domain.position.SimplePosition;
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

    /** The name of the employee's position, when the directory knows it. */
    private String positionName;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long superiorId;

    private String mobile;

    private String email;

    private String account;

    private String jobNum;

    /** The employee's security level; 0 for one without. */
    private int secLevel;

    private Avatar avatar;

    private String pinyin;

    /** The employee's ids in the instant-messaging server (user and company). */
    private String imUid;

    private String imCid;

    /** Inner or external employee. */
    private EmployeeType type;

    /** Whether this is a part-time (extra post) identity of the employee. */
    private boolean extra;

    /** 0: a main account; 1: a secondary (slave) account. */
    private Integer accounttype;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    /** The employee's superior (its id only), null when none. */
    @JsonIgnore
    public SimpleEmployee getSuperior() {
        if (superiorId == null) {
            return null;
        }
        SimpleEmployee superior = new SimpleEmployee(getTenantKey());
        superior.setId(superiorId);
        superior.setEmployeeId(superiorId);
        return superior;
    }

    /** The employee's position (id and name), null when none. */
    @JsonIgnore
    public SimplePosition getPosition() {
        return positionId == null ? null : new SimplePosition(positionId, positionName);
    }

    public SimpleEmployee() {
    }

    public SimpleEmployee(String tenantKey) {
        setTenantKey(tenantKey);
    }

    /** The employee of the id (id and employeeId). */
    public SimpleEmployee(Long employeeId) {
        setId(employeeId);
        setEmployeeId(employeeId);
    }
}
