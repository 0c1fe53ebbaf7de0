// Stand-in for RemoteAuthorityRoleService of the authority server (not in this repository); members as the parts use them.
package com.zalmevel.authority.api.rest;

import com.zalmevel.authority.api.req.role.AuthGetRoleIdsByPerReq;
import com.zalmevel.common.base.entity.result.WeaResult;
import java.util.List;

public interface RemoteAuthorityRoleService {
    WeaResult<List<Long>> getRoleIdsByPermissionSet(AuthGetRoleIdsByPerReq req);
}
