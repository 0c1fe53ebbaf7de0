// Stand-in for the authority server (not in this repository): roles that hold a permission set (table
// auth_role_permission_set) and the members of roles (table hrm_role_member).
package com.zalmevel.authority.impl;

import com.zalmevel.authority.api.req.role.AuthGetRoleIdsByPerReq;
import com.zalmevel.authority.api.rest.RemoteAuthorityRoleService;
import com.zalmevel.common.authority.service.AuthorityService;
import com.zalmevel.common.base.entity.result.WeaResult;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class AuthorityStandIn implements RemoteAuthorityRoleService, AuthorityService {
    private final NamedParameterJdbcTemplate jdbc;

    public AuthorityStandIn(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public WeaResult<List<Long>> getRoleIdsByPermissionSet(AuthGetRoleIdsByPerReq req) {
        return WeaResult.success(jdbc.queryForList("select role_id from auth_role_permission_set where tenant_key = :tenantKey "
                        + "and menu_code = :menuCode and permission_set_code = :setCode order by role_id",
                new MapSqlParameterSource("tenantKey", req.getTenantKey()).addValue("menuCode", req.getMenuCode())
                        .addValue("setCode", req.getPermissionSetCode()), Long.class));
    }

    @Override
    public List<Long> getRoleAllUser(List<Long> roleIds, String tenantKey) {
        if (roleIds == null || roleIds.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.queryForList("select distinct employee_id from hrm_role_member where role_id in (:roleIds) and tenant_key = :tenantKey",
                new MapSqlParameterSource("roleIds", roleIds).addValue("tenantKey", tenantKey), Long.class);
    }
}
