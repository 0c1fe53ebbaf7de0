package com.zalmevel.ebuilder.common.installer.dao;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Permission data of the form tables that an import writes.
 */
@Mapper
public interface ImportPermissionMapper {

    /**
     * MyBatis returns null for these single String lookups when no row matches, and throws when
     * more than one row does.
     */
    String getPermissionKey(@Param("objId") String objId);

    String getPermissionId(@Param("tenantKey") String tenantKey);

    void createPermissionTable(@Param("tableName") String tableName, @Param("permissionKey") String permissionKey);
}
