// Stand-in for the platform's security library (teams): the signed-in user of the current request. It is built
// from the request headers (see CurrentUserFilter); without a request (background threads, tests) it is the user
// set on this thread, else the default user (employee 1 of the default tenant, an e-builder admin).
package com.zalmevel.teams.security.context;

import com.zalmevel.ebuilder.common.vo.UserWrapper;
import com.zalmevel.teams.domain.AppModuleType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class UserContext {

    private static final ThreadLocal<SimpleEmployee> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> ADMIN = new ThreadLocal<>();
    private static volatile SimpleEmployee defaultUser = newUser(1L, null, "sysadmin");

    private UserContext() {
    }

    /** A user of the current tenant with the given employee id. */
    public static SimpleEmployee newUser(Long employeeId, String tenantKey, String name) {
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setEmployeeId(employeeId);
        user.setUserId(employeeId);
        user.setTenantKey(tenantKey);
        user.setName(name);
        user.setUsername(name);
        user.setLang("zh_CN");
        return user;
    }

    public static SimpleEmployee getCurrentUser() {
        SimpleEmployee user = CURRENT.get();
        if (user != null) {
            return user;
        }
        SimpleEmployee fallback = defaultUser;
        if (fallback.getTenantKey() == null) {
            SimpleEmployee copy = newUser(fallback.getEmployeeId(), TenantContext.getCurrentTenantKey(), fallback.getName());
            copy.setLang(fallback.getLang());
            return copy;
        }
        return fallback;
    }

    public static Long getUserId() {
        return getCurrentUser().getEmployeeId();
    }

    public static Long getCurrentUserId() {
        return getUserId();
    }

    public static UserWrapper getUser() {
        return new UserWrapper(getCurrentUser());
    }

    public static UserWrapper getUser(Long employeeId) {
        SimpleEmployee current = getCurrentUser();
        if (employeeId == null || employeeId.equals(current.getEmployeeId())) {
            return new UserWrapper(current);
        }
        return new UserWrapper(newUser(employeeId, current.getTenantKey(), String.valueOf(employeeId)));
    }

    /** The user's e-builder admin flag: header x-user-admin of the request; the default user is an admin. */
    public static boolean isEbuilderAdmin() {
        Boolean admin = ADMIN.get();
        return admin != null ? admin : CURRENT.get() == null;
    }

    public static boolean isModuleAdmin(AppModuleType appModuleType) {
        return isEbuilderAdmin();
    }

    public static void setCurrentUser(SimpleEmployee user, boolean ebuilderAdmin) {
        if (user == null) {
            clear();
            return;
        }
        CURRENT.set(user);
        ADMIN.set(ebuilderAdmin);
    }

    public static void setDefaultUser(SimpleEmployee user) {
        defaultUser = user;
    }

    public static void clear() {
        CURRENT.remove();
        ADMIN.remove();
    }
}
