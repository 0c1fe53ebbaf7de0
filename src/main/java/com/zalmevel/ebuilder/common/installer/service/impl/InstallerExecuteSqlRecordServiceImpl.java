/*
 * Appends one row per call to ebuilder_installer_execute_sql_record, holding the task, tenant and
 * service taken from the context together with the table, the SQL type and the SQL text.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlRecordService;
import lombok.extern.slf4j.Slf4j;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;

/**
 * Writes the executed SQL into ebuilder_installer_execute_sql_record.
 */
@Slf4j
@Service
public class InstallerExecuteSqlRecordServiceImpl implements InstallerExecuteSqlRecordService {

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Override
    public void invokeExecuteSqlData(EbuilderInstallerContext installerContext, String tableName, String sql, String sqlType) {
        // The database fills create_time through CURRENT_TIMESTAMP; the bound arguments run table,
        // type, then sql, unlike the method's parameter order, so sqlType lands in sql_type and
        // sql in sql_content.
        jdbcTemplate.update("INSERT INTO ebuilder_installer_execute_sql_record (task_id, tenant_key, service_name, table_name,"
                        + " sql_type, sql_content, create_time) VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
                installerContext.getTaskId(), installerContext.getTenantKey(), installerContext.getServiceName(),
                tableName, sqlType, sql);
    }
}
