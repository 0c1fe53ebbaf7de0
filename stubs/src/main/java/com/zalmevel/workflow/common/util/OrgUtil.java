// Stand-in for OrgUtil of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.util;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.loom.core.util.ApplicationContextUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.org.WeaDepartMent;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import org.springframework.beans.BeanUtils;

/** Conversions between the workflow user and the platform user, and the current user. */
public class OrgUtil {
    /** The workflow user of an employee (the properties of the same name are copied). */
    public static WeaUser transSimpleEmployee2WeaUser(SimpleEmployee employee) {
        if (employee == null) {
            return null;
        }
        WeaUser user = new WeaUser();
        BeanUtils.copyProperties(employee, user);
        user.setUserId(employee.getEmployeeId() != null ? employee.getEmployeeId() : employee.getId());
        return user;
    }

    public static SimpleEmployee transWeaUser2Employee(WeaUser user) {
        if (user == null) {
            return null;
        }
        SimpleEmployee employee = new SimpleEmployee();
        BeanUtils.copyProperties(user, employee);
        employee.setId(user.getUserId());
        employee.setEmployeeId(user.getUserId());
        return employee;
    }

    public static SimpleEmployee getCurrentSimpleEmployee() {
        return UserContext.getCurrentUser();
    }

    public static WeaUser getCurrentUser() {
        return transSimpleEmployee2WeaUser(getCurrentSimpleEmployee());
    }

    /** The workflow user of an employee of the current tenant. */
    public static WeaUser getUser(Long employeeId) {
        SimpleEmployee current = getCurrentSimpleEmployee();
        return transSimpleEmployee2WeaUser(UserContext.newUser(employeeId, current.getTenantKey(), String.valueOf(employeeId)));
    }

    public static WeaDepartMent getDepartMent(Long departmentId) {
        if (departmentId == null) {
            return null;
        }
        HrmDepartmentComInfo info = ApplicationContextUtil.getBean(ComInfoCache.class).getCacheById(HrmDepartmentComInfo.class, departmentId);
        if (info == null) {
            return null;
        }
        WeaDepartMent d = new WeaDepartMent();
        d.setDepartMentId(info.getId());
        d.setDepartMentName(info.getName());
        return d;
    }
}
