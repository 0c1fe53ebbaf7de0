// Stand-in for the authority server's role entity (not in this repository); members as the parts use them.
package com.zalmevel.authority.api.entity;

import lombok.Data;

@Data
public class AuthRole {
    private Long id;
    private String roleName;
    private Integer currentMemberLevel;
}
