// Stand-in for the platform's data-permission library: creates the share table of a permission. The shares live in
// memory here (PermissionShareService), so no table is made.
package com.zalmevel.common.mybatis.database.service;

import org.springframework.stereotype.Service;

@Service
public class DatabaseService {

    public boolean createPermissionTableBySql(String tableName, String permissionId) {
        return true;
    }
}
