// Stand-in for the platform's data-permission library: the department and sub-company of an employee, from the
// user directory (UserContext); null when unknown.
package com.zalmevel.common.mybatis.permission.source;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import org.springframework.stereotype.Component;

@Component
public class PermissionHrmSource {

    public Long getTargetDepId(Long employeeId, String tenantKey) {
        SimpleEmployee employee = UserContext.getUser(employeeId).getUser();
        return employee == null ? null : employee.getDepartmentId();
    }

    public Long getTargetSubComId(Long employeeId, String tenantKey) {
        SimpleEmployee employee = UserContext.getUser(employeeId).getUser();
        return employee == null ? null : employee.getSubCompanyId();
    }
}
