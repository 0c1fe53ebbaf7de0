// Stand-in for the platform's authority server. No role store here: users have no roles and role ids are unknown.
package com.zalmevel.common.authority.service;

import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.cache.UserRoleCache;
import org.springframework.stereotype.Service;

@Service
public class AuthorityCacheService {

    public UserRoleCache getUserRoleListCache(String tenantKey, Long employeeId) {
        return new UserRoleCache();
    }

    /** The role of the id: unknown (null) here. */
    public AuthRole getRoleCache(String tenantKey, Long roleId) {
        return null;
    }
}
