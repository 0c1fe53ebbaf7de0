/*
 * Fetches message permission info for an operator and entity from the remote MsgPermissionRest
 * service and unwraps the WeaResult data.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.em.msg.api.dto.MsgPermissionInfo;
import com.zalmevel.em.msg.api.rest.MsgPermissionRest;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.security.user.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MsgPermissionRestRpcService {

	private static final Logger logger = LoggerFactory.getLogger(MsgPermissionRestRpcService.class);
	
    @RpcReference
	private MsgPermissionRest msgPermissionRest;

    public MsgPermissionInfo getMsgPermission(User operator, String entityId, String weappAuthStr){
    	MsgPermissionInfo result = new MsgPermissionInfo();
    	// result starts as a new empty MsgPermissionInfo, so if the remote call or the unwrapping
    	// throws, that empty object is returned. A WeaResult that holds null data does return
    	// null.
    	try {
			WeaResult<MsgPermissionInfo> permission = msgPermissionRest.getMsgPermission(operator,entityId,weappAuthStr);
			result = permission.getData();
		} catch (Exception e) {
			logger.error("getMsgPermission Error:{}",e);
		}
    	return result;
    }
}
