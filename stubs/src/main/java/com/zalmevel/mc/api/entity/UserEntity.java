// Stand-in for the message-centre server's user data type (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;

@Data
public class UserEntity {
    private Long employeeId;
    private String tenantKey;
}
