// Stand-in for the platform's authority server: roles and their members, from the user directory's tables
// hrm_role and hrm_role_member (see UserDirectory). The directory keeps no member levels: a member holds its role at
// level 1, which every role level of a permission admits.
package com.zalmevel.common.authority.service;

import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.cache.UserRoleCache;
import com.zalmevel.teams.security.context.UserDirectory;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;

@Service
public class AuthorityCacheService {

    private final UserDirectory directory;

    public AuthorityCacheService(UserDirectory directory) {
        this.directory = directory;
    }

    public UserRoleCache getUserRoleListCache(String tenantKey, Long employeeId) {
        UserRoleCache cache = new UserRoleCache();
        for (Map<String, Object> row : directory.roles(employeeId, tenantKey)) {
            AuthRole role = role(row);
            role.setCurrentMemberLevel(1);
            cache.getRoleList().add(role);
        }
        return cache;
    }

    /** The role of the id, or null when there is none. */
    public AuthRole getRoleCache(String tenantKey, Long roleId) {
        List<Map<String, Object>> rows = directory.role(roleId, tenantKey);
        return rows.isEmpty() ? null : role(rows.get(0));
    }

    private static AuthRole role(Map<String, Object> row) {
        AuthRole role = new AuthRole();
        role.setId(((Number) row.get("id")).longValue());
        role.setRoleName((String) row.get("name"));
        return role;
    }
}
