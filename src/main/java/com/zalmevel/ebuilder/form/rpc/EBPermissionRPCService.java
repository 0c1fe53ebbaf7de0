/*
 * Fetches the extra permissions to add for an app's table by passing the app id and user straight
 * to a remote permission service.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.permission.EBPermissionDTO;
import com.zalmevel.ebuilder.form.client.service.permission.EBPermissionDubboService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * rpc调用，获取当前应用的默认权限
 */
@Service
public class EBPermissionRPCService {

    /**
     * The reference is bound to the "odocexchange" group, so calls go to that provider group
     * rather than the default one.
     */
    @RpcReference(group = "odocexchange")
    private EBPermissionDubboService ebPermissionDubboService;

    public List<EBPermissionDTO> createTableAddOtherPermissions(Long appId, SimpleEmployee user) {
        return ebPermissionDubboService.createTableAddOtherPermissions(appId, user);
    }

}
