// Stand-in for the authority library's administrator mapper (not in this repository), over the table auth_employee_manager.
package com.zalmevel.common.authority.mapper.impl;

import com.zalmevel.authority.api.entity.EmployeeManager;
import com.zalmevel.common.authority.mapper.AuthorityEmployeeMapper;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import java.util.List;

@Repository
public class AuthorityEmployeeMapperImpl implements AuthorityEmployeeMapper {
    private final JdbcTemplate jdbc;

    public AuthorityEmployeeMapperImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public EmployeeManager selectByPrimaryKey(Long employeeId, String tenantKey) {
        List<EmployeeManager> list = jdbc.query("select id, tenant_key, username from auth_employee_manager where id = ? and tenant_key = ?",
                new BeanPropertyRowMapper<>(EmployeeManager.class), employeeId, tenantKey);
        return list.isEmpty() ? null : list.get(0);
    }
}
