// Stand-in for the message-centre server's user data type (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** A sender or receiver of a message: the employee, the tenant, and how to reach the person. */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class UserEntity {

    /** The sender of messages that the system itself sends (no employee: id 0). */
    public static final UserEntity SYSTEM_USER = new UserEntity(0L).setName("system");

    private Long employeeId;
    private String tenantKey;
    private String name;
    /** The language id of the person. */
    private int language;
    private String phone;
    private String email;

    public UserEntity(Long employeeId) {
        this.employeeId = employeeId;
    }
}
