/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonLeftTreeService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.dto.department.HrmOrganizationExtendDto;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;

import java.util.List;

/**
 * The employee tree of the left panel: followers and subordinates.
 */
public interface HrmCommonLeftTreeService {

    /** Employees who follow the given employee. */
    Page<HrmEmployee> queryMyFans(Long employeeId, String tenantKey, long pageNo, long pageSize);

    /** type 1: direct subordinates; 2: indirect ones (below the direct ones). */
    Page<HrmEmployee> queryUnderlings(Long employeeId, String tenantKey, int type, long pageNo, long pageSize);

    /** The orgs (departments and subcompanies) one level below the given ones. */
    List<HrmDepartment> queryOrginationChildren(HrmOrganizationExtendDto dto);

    List<HrmDepartment> queryOrginationChildren(List<Long> ids, String tenantKey);
}
