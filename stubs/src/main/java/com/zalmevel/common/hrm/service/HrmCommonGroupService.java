/*
 * Stand-in for the HRM server (employee/department/position directory): HrmCommonGroupService, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.service;

import com.zalmevel.common.hrm.entity.HrmChannel;

import java.util.List;

/**
 * Groups (channels) of employees.
 */
public interface HrmCommonGroupService {

    List<HrmChannel> getChannelByEmployeeId(Long employeeId, String tenantKey);

    /** Whether the employee is a member of the group. */
    Boolean ifExistsInGroup(Long employeeId, Long groupId, String tenantKey);
}
