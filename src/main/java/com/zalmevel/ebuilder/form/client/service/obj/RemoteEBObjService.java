package com.zalmevel.ebuilder.form.client.service.obj;

/**
 * Form object operations called over RPC by apps.
 */
public interface RemoteEBObjService {

    /** Turns on extended permissions of the object, served by the given RPC group. */
    Boolean updateObjPermissionExtendGroup(Long objId, String permissionExtendGroup, String tenantKey);
}
