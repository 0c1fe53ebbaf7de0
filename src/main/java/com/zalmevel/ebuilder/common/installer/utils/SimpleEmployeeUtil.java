/*
 * Reads the company, department and position of an employee from the employee directory, for one
 * tenant. Each public getter makes its own directory lookup through the private helper, so asking
 * for all three values runs three queries. Any value that cannot be found comes back as -1.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.util.Collections;
import java.util.List;

/**
 * The organization (company, department, position) of an employee, from the employee directory.
 */
@Component
public class SimpleEmployeeUtil {

    @Resource
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Queries the directory for a single id and keeps the first result. A null or empty result
     * gives null, which each getter turns into -1.
     */
    private SimpleEmployee employee(String tenantKey, long employeeId) {
        List<SimpleEmployee> list = hrmCommonEmployeeService.queryByIds(Collections.singletonList(employeeId), tenantKey);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** -1 where the employee or the value is unknown. */
    public Long getDepartmentIdByEmployeeId(String tenantKey, long employeeId) {
        SimpleEmployee e = employee(tenantKey, employeeId);
        // -1 covers both an unknown employee and an employee without a department. For example,
        // employee 42 with no department gives -1.
        return e == null || e.getDepartment() == null ? -1L : e.getDepartment().getId();
    }

    public Long getCompanyIdByEmployeeId(String tenantKey, long employeeId) {
        SimpleEmployee e = employee(tenantKey, employeeId);
        return e == null || e.getSubCompanyId() == null ? -1L : e.getSubCompanyId();
    }

    public Long getPositionIdByEmployeeId(String tenantKey, long employeeId) {
        SimpleEmployee e = employee(tenantKey, employeeId);
        return e == null || e.getPositionId() == null ? -1L : e.getPositionId();
    }
}
