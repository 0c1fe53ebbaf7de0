// Stand-in for HrmBaseCache of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.cache.innerface;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.List;

/** Directory look-ups over hrm_employee. */
@Component
public class HrmBaseCache {
    private final NamedParameterJdbcTemplate jdbc;

    public HrmBaseCache(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** The tenant's default external employee: its first external (external = 1) active employee. */
    public WeaResult<HrmEmployee> getDefaultExternalEmployee(String tenantKey, Long operatorId) {
        List<HrmEmployee> list = jdbc.query("select id, user_id, tenant_key, username, department_id, subcompany_id, position_id, "
                        + "superior_id, grade, sec_level, mobile, email, status from hrm_employee "
                        + "where tenant_key = :tenantKey and external = 1 order by id limit 1",
                new MapSqlParameterSource("tenantKey", tenantKey), new BeanPropertyRowMapper<>(HrmEmployee.class));
        return WeaResult.success(list.isEmpty() ? null : list.get(0));
    }
}
