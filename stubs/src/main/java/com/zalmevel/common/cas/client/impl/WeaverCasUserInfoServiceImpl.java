// Stand-in for the CAS sign-in client's user look-up (not in this repository): the employee of a sign-in (eteams) id,
// found by account in hrm_employee.
package com.zalmevel.common.cas.client.impl;

import com.zalmevel.common.cas.client.WeaverCasUserInfoService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class WeaverCasUserInfoServiceImpl implements WeaverCasUserInfoService {
    private final JdbcTemplate jdbc;

    public WeaverCasUserInfoServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public Long getEmployeeIdByEteamsId(String eteamsId) {
        List<Long> ids = jdbc.queryForList("select id from hrm_employee where account = ? order by id limit 1", Long.class, eteamsId);
        return ids.isEmpty() ? null : ids.get(0);
    }
}
