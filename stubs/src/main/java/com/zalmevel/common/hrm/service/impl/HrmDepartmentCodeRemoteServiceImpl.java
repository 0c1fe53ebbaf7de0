// Stand-in for the HRM server's department codes (not in this repository), over hrm_department and hrm_department_code.
package com.zalmevel.common.hrm.service.impl;

import com.zalmevel.common.hrm.remote.HrmDepartmentCodeRemoteService;
import com.zalmevel.common.hrm.standard.HrmDepartmentCode;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class HrmDepartmentCodeRemoteServiceImpl implements HrmDepartmentCodeRemoteService {
    private final NamedParameterJdbcTemplate jdbc;

    public HrmDepartmentCodeRemoteServiceImpl(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** Name and code of each given department (the code is empty where none is set). */
    @Override
    public List<HrmDepartmentCode> getDeptCodesByDeptIdList(String tenantKey, List<Long> departmentIds) {
        if (departmentIds == null || departmentIds.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.query("select d.id, d.name, c.code from hrm_department d left join hrm_department_code c "
                        + "on c.department_id = d.id and c.tenant_key = d.tenant_key where d.id in (:ids) and d.tenant_key = :tenantKey",
                new MapSqlParameterSource("ids", departmentIds).addValue("tenantKey", tenantKey), (rs, i) -> {
                    HrmDepartmentCode code = new HrmDepartmentCode();
                    code.setDepartmentId(rs.getLong("id"));
                    code.setDepartmentName(rs.getString("name"));
                    code.setDepartmentCodeName(rs.getString("code"));
                    return code;
                });
    }
}
