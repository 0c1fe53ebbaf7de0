// Stand-in for MsgPermissionRest of the EM messaging server (not in this repository); members as the parts use them.
package com.zalmevel.em.msg.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.em.msg.api.dto.MsgPermissionInfo;
import com.zalmevel.teams.security.user.User;

public interface MsgPermissionRest {
    WeaResult<MsgPermissionInfo> getMsgPermission(User operator, String entityId, String weappAuthStr);
}
