// Stand-in for AuthGetRoleIdsByPerReq of the authority server (not in this repository); members as the parts use them.
package com.zalmevel.authority.api.req.role;

import lombok.Data;

@Data
public class AuthGetRoleIdsByPerReq {
    private String tenantKey;
    private String menuCode;
    private String permissionSetCode;
}
