/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonUtil, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.util;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Component;

/**
 * Small HRM lookups for callers that hold this bean.
 */
@Component
public class HrmCommonUtil {

    private final HrmCommonEmployeeService employeeService;

    public HrmCommonUtil(HrmCommonEmployeeService employeeService) {
        this.employeeService = employeeService;
    }

    public SimpleEmployee getSimpleEmployee(Long employeeId) {
        return employeeService.getById(employeeId);
    }

    /** The employee id of an id that may be an account (user) id: the account's employee when one has it as user id. */
    public Long convertEmployeeId(Long id) {
        if (id == null || employeeService.getById(id) != null) {
            return id;
        }
        Long employeeId = employeeService.getEmployeeIdByUserId(id);
        return employeeId == null ? id : employeeId;
    }
}
