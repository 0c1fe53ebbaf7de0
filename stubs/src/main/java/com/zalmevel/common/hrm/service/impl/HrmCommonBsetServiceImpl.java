// Stand-in for the HRM server's account settings (not in this repository): master and slave accounts over hrm_master_slave.
package com.zalmevel.common.hrm.service.impl;

import com.zalmevel.common.hrm.cache.HrmConfigSetCache;
import com.zalmevel.common.hrm.service.hrmconfigset.HrmCommonBsetService;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class HrmCommonBsetServiceImpl implements HrmCommonBsetService {
    private final NamedParameterJdbcTemplate jdbc;
    private final HrmConfigSetCache configSetCache;

    public HrmCommonBsetServiceImpl(NamedParameterJdbcTemplate jdbc, HrmConfigSetCache configSetCache) {
        this.jdbc = jdbc;
        this.configSetCache = configSetCache;
    }

    /** Whether the employee is a slave account whose data is seen as its master's (master/slave accounts switched on). */
    @Override
    public Boolean slaveInMasterData(String tenantKey, Long employeeId) {
        if (!configSetCache.masterSlaveAccount(tenantKey) || employeeId == null) {
            return Boolean.FALSE;
        }
        Integer n = jdbc.queryForObject("select count(*) from hrm_master_slave where slave_id = :id and tenant_key = :tenantKey",
                new MapSqlParameterSource("id", employeeId).addValue("tenantKey", tenantKey), Integer.class);
        return n != null && n > 0;
    }
}
