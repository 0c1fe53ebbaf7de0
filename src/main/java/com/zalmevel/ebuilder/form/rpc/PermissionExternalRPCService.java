/*
 * Routes permission checks to a remote PermissionExternal proxy obtained from the inherited
 * getRealRpcService(appId). A fixed default group is supplied through getDefaultGroup. One
 * hasPermission overload reads the app id out of the parameter map, and the other takes it
 * explicitly. Both send the whole map to the remote check.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.mybatis.permission.external.PermissionExternal;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
public class PermissionExternalRPCService extends EbAbstractRPCService {
    /**
     * 判断权限
     */
    public boolean hasPermission(Map<String, Object> param) {
        // A missing or empty "appId" entry gives a null appId for the lookup; otherwise
        // Util.getLongValue converts it. Either way the map, appId included, is passed unchanged
        // to the remote check.
        Long appId = Util.isEmpty(param.get("appId")) ? null : Util.getLongValue(param.get("appId"));
        PermissionExternal permissionExternalEbuilderform = (PermissionExternal) getRealRpcService(appId);
        return permissionExternalEbuilderform.hasPermission(param);
    }

    /**
     * 判断权限
     */
    public boolean hasPermission(Long appId, Map<String, Object> param) {
        PermissionExternal permissionExternalEbuilderform = (PermissionExternal) getRealRpcService(appId);
        return permissionExternalEbuilderform.hasPermission(param);
    }

    @Deprecated
    public Map<FileOpType, Boolean> checkFileRight(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam) {
        throw new NotImplementedException();
    }

    @Override
    protected String getDefaultGroup() {
        return "weaver.data.permission.ebuilderform";

    }

    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) PermissionExternal.class;

    }
}
