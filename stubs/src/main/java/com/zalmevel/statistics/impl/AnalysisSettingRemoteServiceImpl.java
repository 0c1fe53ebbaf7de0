// Stand-in for the statistics server's analysis settings (not in this repository), over the table analysis_setting:
// copying gives the new object the settings of the old one.
package com.zalmevel.statistics.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.statistics.service.AnalysisSettingRemoteService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class AnalysisSettingRemoteServiceImpl implements AnalysisSettingRemoteService {
    private final JdbcTemplate jdbc;

    public AnalysisSettingRemoteServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** Copies the settings of oldId to newId in the module; answers how many were copied. */
    @Override
    public WeaResult<String> copyAnalysisSetting(Long oldId, Long newId, String tenantKey, Long employeeId, String module) {
        int n = jdbc.update("insert into analysis_setting (target_id, module, tenant_key, setting_key, setting_value, creator) "
                + "select ?, module, tenant_key, setting_key, setting_value, ? from analysis_setting "
                + "where target_id = ? and module = ? and tenant_key = ?", newId, employeeId, oldId, module, tenantKey);
        return WeaResult.success(String.valueOf(n));
    }
}
