// Stand-in for the platform's data-permission library: the department and sub-company of an employee, from the
// user directory (UserContext); null when unknown.
package com.zalmevel.common.mybatis.permission.source;

import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import java.util.List;

@Component
public class PermissionHrmSource {

    @Lazy
    @Autowired
    private HrmCommonEmployeeService employeeService;

    @Lazy
    @Autowired
    private HrmCommonExternalEmployeeService externalEmployeeService;

    @Lazy
    @Autowired
    private HrmCommonExtraOrganizationService extraOrganizationService;

    /** The extra (part-time) posts of an employee. */
    public List<QueryExtraBaseInfoResult> getAllExtraOrgInfos(Long employeeId, String tenantKey) {
        return extraOrganizationService.getAllExtraOrgInfos(employeeId, tenantKey);
    }

    /** The id of the employee's superior, null when none. */
    public Long getSuperior(Long employeeId) {
        SimpleEmployee employee = employeeService.getById(employeeId);
        return employee == null ? null : employee.getSuperiorId();
    }

    /** Whether the employee is an external one of the tenant. */
    public boolean isExternal(Long employeeId, String tenantKey) {
        return externalEmployeeService.ifExternalEmpInThisTenant(employeeId, tenantKey);
    }

    public Long getTargetDepId(Long employeeId, String tenantKey) {
        SimpleEmployee employee = UserContext.getUser(employeeId).getUser();
        return employee == null ? null : employee.getDepartmentId();
    }

    public Long getTargetSubComId(Long employeeId, String tenantKey) {
        SimpleEmployee employee = UserContext.getUser(employeeId).getUser();
        return employee == null ? null : employee.getSubCompanyId();
    }
}
