package com.zalmevel.ebuilder.form.client.service.permission;

import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendDto;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;

/**
 * Extended data permission that a module serves for a form object (called over RPC by group).
 */
public interface EBFormPermissionExtendService {

    /**
     * One DTO in and one result out, so inputs can grow without changing the remote signature.
     */
    PermissionExtendResult getPermissionExtend(PermissionExtendDto permissionExtendDto);
}
