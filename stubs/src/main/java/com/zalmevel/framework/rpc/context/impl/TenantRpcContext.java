// Stand-in for the platform's RPC framework: the tenant/employee that an RPC call is made for. A "target" set on
// the thread overrides the current request's tenant/user until it is removed; as the called services run in this
// process, TenantContext and UserContext answer the target too.
package com.zalmevel.framework.rpc.context.impl;

import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;

public class TenantRpcContext {

    private static final ThreadLocal<String> TARGET_TENANT_KEY = new ThreadLocal<>();
    private static final ThreadLocal<String> TARGET_EMPLOYEE_ID = new ThreadLocal<>();
    private static final ThreadLocal<String> TARGET_ETEAMS_ID = new ThreadLocal<>();

    private TenantRpcContext() {
    }

    /** The tenant set for the calls of this thread, or null. */
    public static String getTargetTenantKey() {
        return TARGET_TENANT_KEY.get();
    }

    /** The employee set for the calls of this thread, or null. */
    public static String getTargetEmployeeId() {
        return TARGET_EMPLOYEE_ID.get();
    }

    public static String getTenantKey() {
        String tenantKey = TARGET_TENANT_KEY.get();
        return tenantKey != null ? tenantKey : getCurrentTenantKey();
    }

    public static String getCurrentTenantKey() {
        return TenantContext.getCurrentTenantKey();
    }

    public static String getEmployeeId() {
        String employeeId = TARGET_EMPLOYEE_ID.get();
        return employeeId != null ? employeeId : getCurrentEmployeeId();
    }

    public static Long getEmployeeIdLong() {
        String employeeId = getEmployeeId();
        return employeeId == null || employeeId.isEmpty() ? null : Long.valueOf(employeeId);
    }

    public static String getCurrentEmployeeId() {
        Long userId = UserContext.getUserId();
        return userId == null ? null : String.valueOf(userId);
    }

    /** The id of the calling server/site; empty when none was set. */
    public static String getEteamsId() {
        String eteamsId = TARGET_ETEAMS_ID.get();
        return eteamsId != null ? eteamsId : "";
    }

    public static void setTargetTenantKey(String tenantKey) {
        set(TARGET_TENANT_KEY, tenantKey);
    }

    public static void setTargetEmployeeId(String employeeId) {
        set(TARGET_EMPLOYEE_ID, employeeId);
    }

    public static void setTargetEmployeeId(Long employeeId) {
        set(TARGET_EMPLOYEE_ID, employeeId == null ? null : String.valueOf(employeeId));
    }

    /** Sets the employee the calls of this thread are made for (the same as setTargetEmployeeId). */
    public static void setEmployeeId(String employeeId) {
        setTargetEmployeeId(employeeId);
    }

    /**
     * The time zone of the calling user: its offset from UTC in minutes as getTimezoneOffset counts it (positive
     * west of UTC); this program's own zone, as no user sets one.
     */
    public static String getTimeZone() {
        return String.valueOf(-java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }

    public static void setTargetEteamsId(String eteamsId) {
        set(TARGET_ETEAMS_ID, eteamsId);
    }

    public static void removeTargetTenantKey() {
        TARGET_TENANT_KEY.remove();
    }

    public static void removeTenantKey() {
        TARGET_TENANT_KEY.remove();
    }

    public static void removeTargetEmployeeId() {
        TARGET_EMPLOYEE_ID.remove();
    }

    public static void removeTargetEteamsId() {
        TARGET_ETEAMS_ID.remove();
    }

    private static void set(ThreadLocal<String> local, String value) {
        if (value == null) {
            local.remove();
        } else {
            local.set(value);
        }
    }
}
