// Stand-in for ThirdSSOLoginRequest of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.passport.entity;

import lombok.Data;

@Data
public class ThirdSSOLoginRequest {
    private Long userId;
    private Long employeeId;
    private String tenantKey;
    private String ip;
    private String loginChannel;
}
