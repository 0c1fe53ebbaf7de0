// Stand-in for the platform MyBatis library's permission-type service (not in this repository), over the table permission_type.
package com.zalmevel.common.mybatis.permission.service.impl;

import com.zalmevel.common.mybatis.permission.model.PermissionTypeBean;
import com.zalmevel.common.mybatis.permission.service.PermissionTypeService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

@Service
public class PermissionTypeServiceImpl implements PermissionTypeService {
    private final JdbcTemplate jdbc;

    public PermissionTypeServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public void add(List<PermissionTypeBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        jdbc.batchUpdate("insert into permission_type (id, permission_id, permission_type, permission_type_label, tenant_key, creator, "
                        + "create_time, update_time, delete_type) values (?, ?, ?, ?, ?, ?, ?, ?, 0)",
                beans.stream().map(b -> new Object[]{b.getId(), b.getPermissionId(), b.getPermissionType(), b.getPermissionTypeLabel(),
                        b.getTenantKey(), b.getCreator(), now, now}).collect(Collectors.toList()));
    }
}
