/*
 * Fallback data-permission check for third-party operations that grants every request.
 */
package com.zalmevel.ebuilder.form.client.service.thirdparty;

import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public class DefaultEBFormThirdPartyAppRPCServiceImpl implements EBFormThirdPartyAppRPCService {
    @Override
    public boolean checkDataOperateRight(Map<String, Object> templateDataMap, DataPermissionTypeEnum dataOperateType, SimpleEmployee simpleEmployee) {
        // The data map, operation type and employee are all ignored, so import, export and every
        // other operation type pass.
        return true;
    }
}
