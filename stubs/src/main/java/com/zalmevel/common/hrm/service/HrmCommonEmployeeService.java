/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonEmployeeService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * Employee directory: employees, their department, position, superior and subordinates.
 */
public interface HrmCommonEmployeeService {

    SimpleEmployee getById(Long employeeId);

    SimpleEmployee getEmployeeById(Long employeeId, String tenantKey);

    List<SimpleEmployee> queryByIds(List<Long> employeeIds, String tenantKey);

    Long getDepartment(String tenantKey, Long employeeId);

    Long getPosition(String tenantKey, Long employeeId);

    List<Long> getConcurrentPosition(String tenantKey, Long employeeId);

    Long getManager(String tenantKey, Long employeeId);

    List<Long> getAllManager(String tenantKey, Long employeeId);

    List<Long> getUnderling(String tenantKey, Long employeeId);

    /** Subordinates of an employee: every level when all, else the direct ones. */
    List<Long> queryUnderlingIds(String tenantKey, Long employeeId, boolean all);

    List<Long> getEmployeeIdsByTenantDepts(List<Long> departmentIds, String tenantKey);

    List<Long> findListBySubcompanyId(List<Long> subcompanyIds, String tenantKey);

    Page<HrmEmployee> pageEmpsByCondtion(HrmOrgEmpCondition condition, long pageNo, long pageSize);

    Map<Long, HrmAvatarInfos> getAvatarByIds(List<Long> employeeIds, String tenantKey);

    HrmAvatarInfos getAvatarById(Long employeeId, String tenantKey);
}
