/*
 * Reads the current tenant key, employee id and eteams id, preferring TenantRpcContext or the HTTP
 * request and falling back to the user in UserContext, and loads employee records through
 * HrmCommonEmployeeService. Every buildTenantInfo overload funnels into the three-argument form,
 * which writes only non-empty values as target entries in TenantRpcContext. removeTenantInfo
 * clears those target entries, so a caller that sets them can pair the call with a removal
 * afterwards.
 */
package com.zalmevel.ebuilder.form.client.utils;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.context.CustomizeSpringContextHolder;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.SecurityUtils;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component
public class UserUtils {

    /**
     * 获得当前用户租户key
     *
     * @return 租户标识
     */
    public static String getCurrentTenantKey() {
        // The RPC context takes precedence, and the user is consulted only when that key is empty;
        // the result can still be null or empty when neither holds a value.
        String tenantKey = TenantRpcContext.getTenantKey();
        if (Util.isEmpty(tenantKey)) {
            User currentUser = UserContext.getCurrentUser();
            if (currentUser != null) {
                tenantKey = currentUser.getTenantKey();
            }
        }
        return tenantKey;
    }

    /**
     * 获得当前用户id
     *
     * @return 员工id
     */
    public static String getCurrentEmployeeId() {
        // This uses the same precedence as getCurrentTenantKey: the RPC context first, then the
        // current user's employee id as a string.
        String employeeId = TenantRpcContext.getEmployeeId();
        if (Util.isEmpty(employeeId)) {
            User currentUser = UserContext.getCurrentUser();
            if (currentUser != null) {
                employeeId = Util.null2String(currentUser.getEmployeeId());
            }
        }
        return employeeId;
    }

    /**
     * 获得当前用户id,long类型
     *
     * @return 员工id
     */
    public static Long getCurrentEmployeeIdLongValue() {
        return Util.getLongValue(getCurrentEmployeeId());
    }


    /*
     * @description:获取当前用户对象
     */
    public static SimpleEmployee getCurrentEmp() {
        // A context user is returned as is; otherwise the tenant key and employee id from the
        // fallbacks above drive a service lookup, and null comes back if either of them is empty.
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        if (Util.isEmpty(currentUser)) {
            String currentTenantKey = getCurrentTenantKey();
            Long currentEmployeeId = Util.getLongValue(getCurrentEmployeeId());
            // 无用户上下文时（比如定时任务中），根据租户key和人员id查询用户对象
            if (Util.isEmpty(currentEmployeeId) || Util.isEmpty(currentTenantKey)) {
                return null;
            }
            HrmCommonEmployeeService hrmCommonEmployeeService = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class);
            currentUser = hrmCommonEmployeeService.getEmployeeById(currentEmployeeId, currentTenantKey);
        }
        return currentUser;
    }

    public static SimpleEmployee getEmployee(Long employeeId, String tenantKey) {
        if (Util.isEmpty(employeeId)
            || Util.isEmpty(tenantKey)) {
            return null;
        }
        // Unlike getCurrentEmp, this fetches the service bean by its implementation name through
        // CustomizeSpringContextHolder rather than by type.
        HrmCommonEmployeeService hrmCommonEmployeeService = CustomizeSpringContextHolder.getBean("com.zalmevel.common.hrm.service.impl.HrmCommonEmployeeServiceImpl", HrmCommonEmployeeService.class);
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        if (Util.isEmpty(employee)) {
            return null;
        }
        // An employee whose tenant key differs from the requested one, compared
        // case-insensitively, yields null, so this method returns no record from another tenant.
        if (!tenantKey.equalsIgnoreCase(employee.getTenantKey())) {
            return null;
        }
        return employee;
    }


    /*
     * @description:获取eteamsId，优先从请求中解析，取不到时取rpc上下文中的值
     */
    public static String getEteamsId() {
        String eteamsId = null;
        // Without request attributes, only the RPC context is read. With them, the token id
        // resolved from the request is preferred, and the RPC value fills in when that id is null.
        if (Objects.nonNull(RequestHolder.getAttributes())) {
            HttpServletRequest request = RequestHolder.getRequest();
            if (Objects.nonNull(request)) {
                eteamsId = SecurityUtils.resolveTokenId(request);
            }
            eteamsId = Objects.nonNull(eteamsId) ? eteamsId : TenantRpcContext.getEteamsId();
        } else {
            eteamsId = TenantRpcContext.getEteamsId();
        }
        return eteamsId;
    }

    /**
     * 设置租户信息
     */
    public static void buildTenantInfo() {
        // A null tenant key is passed here, so only the employee id and eteams id get written, and
        // any target tenant key already in the context stays unchanged.
        buildTenantInfo(null, getCurrentEmployeeIdLongValue(), getEteamsId());
    }

    public static void buildTenantInfo(String tenantKey, Long employeeId, String eteamsId) {
        // Each value is checked on its own, so a null or empty argument leaves the matching target
        // entry untouched rather than clearing it.
        if (Util.isNotEmpty(employeeId)
            ) {
            TenantRpcContext.setTargetEmployeeId(StringUtils.toString(employeeId));
        }
        if (Util.isNotEmpty(tenantKey)) {
            TenantRpcContext.setTargetTenantKey(tenantKey);
        }
        if (Util.isNotEmpty(eteamsId)) {
            TenantRpcContext.setTargetEteamsId(eteamsId);
        }
    }

    public static void buildTenantInfo(User user) {
        if (user == null) {
            return;
        }
        // A null user is ignored; otherwise the eteams id is left unset.
        buildTenantInfo(user.getTenantKey(), user.getEmployeeId(), null);
    }

    public static void buildTenantInfo(User user, String eteamsId) {
        if (user == null) {
            return;
        }
        buildTenantInfo(user.getTenantKey(), user.getEmployeeId(), eteamsId);
    }

    public static void buildTenantInfo(String tenantKey, Long employeeId) {
        buildTenantInfo(tenantKey, employeeId, null);
    }
    public static void buildTenantInfo(Long employeeId) {
        buildTenantInfo(null, employeeId, null);
    }

    /**
     * 删除租户数据
     *
     * @param tenantKeyFlag   是否删除租户key
     * @param employeeIdFlag  是否删除人员id
     * @param eteamsIdFlag    是否删除eteamId
     */
    @Deprecated
    public static void remoteTenantInfo(boolean tenantKeyFlag, boolean employeeIdFlag, boolean eteamsIdFlag) {
        // This deprecated alias delegates to removeTenantInfo with the same flags.
        removeTenantInfo(tenantKeyFlag, employeeIdFlag, eteamsIdFlag);
    }

    /**
     * 删除租户数据
     *
     * @param tenantKeyFlag   是否删除租户key
     * @param employeeIdFlag  是否删除人员id
     * @param eteamsIdFlag    是否删除eteamId
     */
    public static void removeTenantInfo(boolean tenantKeyFlag, boolean employeeIdFlag, boolean eteamsIdFlag) {
        // Each flag clears one target entry independently, and passing all false does nothing.
        if (tenantKeyFlag) {
            TenantRpcContext.removeTargetTenantKey();
        }
        if (employeeIdFlag) {
            TenantRpcContext.removeTargetEmployeeId();
        }
        if (eteamsIdFlag) {
            TenantRpcContext.removeTargetEteamsId();
        }
    }

    /**
     * 删除所有租户数据
     */
    public static void removeTenantInfo() {
        removeTenantInfo(true,true,true);
    }

    /**
     * 转string，null返回空串
     * @param o 对象
     * @return 字符串
     */
    public static String null2String(Object o){
        return o == null ? "" : o.toString();
    }
}
