// Stand-in for the platform's data-permission library: creates the share table of a permission, named
// <prefix>_ph_<permission id> (e.g. ds_ph_datasource_view), in the program's database.
package com.zalmevel.common.mybatis.database.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DatabaseService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The same as createPermissionTableBySql. */
    public boolean createPermissionTable(String tableName, String permissionId) {
        return createPermissionTableBySql(tableName, permissionId);
    }

    public boolean createPermissionTableBySql(String tableName, String permissionId) {
        String table = tableName + "_ph_" + permissionId;
        if (!table.matches("[A-Za-z0-9_]{1,64}")) {
            return false;
        }
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS " + table + " (id BIGINT PRIMARY KEY, source_id BIGINT, "
                + "source_sub_id BIGINT, source_type VARCHAR(64), target_id BIGINT, target_sub_id BIGINT, target_type INT, permission_type INT, "
                + "permission_config_id BIGINT, tenant_key VARCHAR(64), create_time DATETIME, delete_type INT DEFAULT 0)");
        return true;
    }
}
