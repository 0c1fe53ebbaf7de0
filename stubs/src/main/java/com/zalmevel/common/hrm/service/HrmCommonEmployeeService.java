/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonEmployeeService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.domain.organization.HrmEmpRelationCondition;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.entity.employee.HrmEmpLink;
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

    /** The first employee of an account (user id), null when none. */
    Long getEmployeeIdByUserId(Long userId);

    List<SimpleEmployee> getEmployeeByIds(List<Long> employeeIds, String tenantKey);

    /** The employees by id; containDisabled: also those no longer active. */
    Map<Long, SimpleEmployee> getEmployeeMapByIds(List<Long> employeeIds, String tenantKey, boolean containDisabled);

    /** Every employee below the given one, level by level. */
    List<Long> getAllUnderling(String tenantKey, Long employeeId);

    /** One employee; containDisabled: also when no longer active. */
    HrmEmployee getByCondition(long employeeId, boolean containDisabled, String tenantKey);

    /** The other identities (accounts) of the same person: those with the same master account. */
    List<HrmEmployee> getBelongtoEmployeesByEmpId(Long employeeId, String tenantKey);

    List<Long> getEmpByDeptId(String tenantKey, long departmentId);

    List<Long> getEmpByPosnId(String tenantKey, long positionId);

    List<Long> getEmpByGradeId(String tenantKey, long gradeId);

    /** Employees holding the position as an extra (part-time) post; containDisabled: also those no longer active. */
    List<Long> getUsersByConcurrentPost(long positionId, String tenantKey, boolean containDisabled);

    /** Employees with an extra (part-time) post in the department. */
    List<Long> queryEmpIdsByOtherDept(Long departmentId, String tenantKey);

    /** The superior/subordinate links that the condition asks for. */
    List<HrmEmpLink> queryEmpRelationIdsByCondition(HrmEmpRelationCondition condition);

    /** resultType BEAN: the employees (HrmEmployee); otherwise their ids (Long). */
    @SuppressWarnings("rawtypes")
    List queryEmpsByCondidtion(HrmOrgEmpCondition condition, String resultType);

    /** The employees the given one follows; containDisabled: also those no longer active. */
    List<SimpleEmployee> queryMyFollow(Long employeeId, boolean containDisabled, String tenantKey);
}
