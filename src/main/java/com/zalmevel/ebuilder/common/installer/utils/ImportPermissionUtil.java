package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.ebuilder.common.installer.dao.ImportPermissionMapper;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;

/**
 * Permission data of imported forms: value conversions and the permission key/table of a form.
 */
@Component
public class ImportPermissionUtil extends Util {

    /**
     * Set by injection only: an instance made with new has no mapper, and every method here fails
     * on it.
     */
    @Resource
    private ImportPermissionMapper importPermissionMapper;

    public ImportPermissionUtil() {
        super();
    }

    /** The permission key of an object (form). */
    public String getPermissionKey(String objId) {
        return importPermissionMapper.getPermissionKey(objId);
    }

    /** The permission id of the tenant's form data permissions. */
    public String getPermissionId(String tenantKey) {
        return importPermissionMapper.getPermissionId(tenantKey);
    }

    /** Creates the permission share table of a data table for the permission key, where it is missing. */
    public void createPermissionTable(String tableName, String permissionKey) {
        importPermissionMapper.createPermissionTable(tableName, permissionKey);
    }
}
