// Stand-in for the platform's security library (teams): the signed-in user of the current request and the user
// directory around them (UserDirectory). The user is built from the request headers (see CurrentUserFilter); without a request (background threads, tests) it is the user
// set on this thread, else the default user (employee 1 of the default tenant, an e-builder admin).
package com.zalmevel.teams.security.context;

import com.zalmevel.ebuilder.common.vo.UserWrapper;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.api.user.SimpleUser;
import com.zalmevel.teams.domain.AppModuleType;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class UserContext {

    private static final ThreadLocal<SimpleEmployee> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> ADMIN = new ThreadLocal<>();
    private static final ThreadLocal<SimpleEmployee> TARGET = new ThreadLocal<>();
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

    /** The employee that an RPC call of this thread targets (TenantRpcContext), else the thread's user, else the default. */
    public static SimpleEmployee getCurrentUser() {
        SimpleEmployee target = targetUser();
        if (target != null) {
            return target;
        }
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

    private static SimpleEmployee targetUser() {
        String targetId = TenantRpcContext.getTargetEmployeeId();
        if (targetId == null || targetId.isEmpty() || !targetId.chars().allMatch(Character::isDigit)) {
            return null;
        }
        Long employeeId = Long.valueOf(targetId);
        String tenantKey = TenantContext.getCurrentTenantKey();
        SimpleEmployee cached = TARGET.get();
        if (cached != null && employeeId.equals(cached.getEmployeeId()) && Objects.equals(tenantKey, cached.getTenantKey())) {
            return cached;
        }
        SimpleEmployee own = CURRENT.get();
        SimpleEmployee user = own != null && employeeId.equals(own.getEmployeeId()) ? own
                : UserDirectory.available() ? UserDirectory.get().findEmployee(employeeId, tenantKey) : null;
        if (user == null) {
            user = newUser(employeeId, tenantKey, targetId);
        }
        TARGET.set(user);
        return user;
    }

    public static Long getUserId() {
        return getCurrentUser().getEmployeeId();
    }

    /** The employee id of the current user. */
    public static Long getCurrentEmployeeId() {
        return getUserId();
    }

    public static Long getCurrentUserId() {
        return getUserId();
    }

    public static UserWrapper getUser() {
        return new UserWrapper(getCurrentUser());
    }

    /** The employee from the user directory; one with only the id when the directory does not know it. */
    public static UserWrapper getUser(Long employeeId) {
        SimpleEmployee current = getCurrentUser();
        if (employeeId == null || employeeId.equals(current.getEmployeeId())) {
            return new UserWrapper(current);
        }
        SimpleEmployee employee = UserDirectory.get().findEmployee(employeeId, current.getTenantKey());
        return new UserWrapper(employee != null ? employee : newUser(employeeId, current.getTenantKey(), String.valueOf(employeeId)));
    }

    public static SimpleUser getAccountUser(Long userId) {
        return UserDirectory.get().findAccount(userId);
    }

    /** Ids of the current user's direct subordinates, comma-joined. */
    public static String getSubordinate() {
        return getSubordinate(getUserId());
    }

    public static String getSubordinate(Long employeeId) {
        return UserDirectory.join(UserDirectory.get().subordinates(employeeId));
    }

    public static String getAllSubordinate() {
        return UserDirectory.join(UserDirectory.get().allSubordinates(getUserId()));
    }

    /** Child departments of all levels; flags: the department itself, disabled departments. */
    public static String findChildDepartmentByDepartId(Long departmentId, boolean withSelf, boolean withDisabled, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().childDepartments(departmentId, withSelf, withDisabled));
    }

    public static String getAllSubCompanyIds(Long subCompanyId, boolean withSelf, String tenantKey) {
        return getAllSubCompanyIds(subCompanyId, withSelf, false, tenantKey);
    }

    public static String getAllSubCompanyIds(Long subCompanyId, boolean withSelf, boolean withDisabled, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().childSubCompanies(subCompanyId, withSelf, withDisabled));
    }

    /** Parent departments, nearest first. */
    public static String getSupersDepartmentIds(Long departmentId, boolean withSelf, boolean withDisabled, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().parentDepartments(departmentId, withSelf, withDisabled));
    }

    public static String getSupersSubCompanyIds(Long subCompanyId, boolean withSelf, boolean withDisabled, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().parentSubCompanies(subCompanyId, withSelf, withDisabled));
    }

    /** The sub-company right below the root on the way up from the given one (itself if it is top-level). */
    public static String getAfterRootSubCompanyIds(Long subCompanyId, String tenantKey) {
        SimpleDepartment top = getFirstLevelSubCompany(subCompanyId, tenantKey);
        return top == null ? "" : String.valueOf(top.getId());
    }

    public static SimpleDepartment getFirstLevelSubCompany(Long subCompanyId, String tenantKey) {
        if (subCompanyId == null) {
            return null;
        }
        List<Long> chain = UserDirectory.get().parentSubCompanies(subCompanyId, true, true);
        return UserDirectory.get().subCompany(chain.get(chain.size() - 1));
    }

    public static String getAllUserIdByCompanyids(List<Long> departmentIds, boolean withChildren, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().employeesOfDepartments(departmentIds, withChildren));
    }

    public static String getAllUserIdBySubcompanyids(Long subCompanyId, boolean withChildren, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().employeesOfSubCompany(subCompanyId, withChildren));
    }

    public static String getAllUserIdByPosition(Long positionId, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().employeesOfPosition(positionId, tenantKey));
    }

    public static String getUserRoleIds(Long employeeId, String tenantKey) {
        return UserDirectory.get().roles(employeeId, tenantKey).stream().map(r -> String.valueOf(r.get("id")))
                .collect(Collectors.joining(","));
    }

    public static String getUserRoleNames(Long employeeId, String tenantKey) {
        return UserDirectory.get().roles(employeeId, tenantKey).stream().map(r -> String.valueOf(r.get("name")))
                .collect(Collectors.joining(","));
    }

    /** The other employees of the employee's account. */
    public static String getUserExtraIds(Long employeeId, String tenantKey) {
        return UserDirectory.join(UserDirectory.get().extraEmployees(employeeId, tenantKey));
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
        TARGET.remove();
    }
}
