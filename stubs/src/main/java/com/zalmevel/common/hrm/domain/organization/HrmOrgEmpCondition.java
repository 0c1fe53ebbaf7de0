/*
 * Stand-in for the HRM server (employee/department/position directory): HrmOrgEmpCondition, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.domain.organization;

import com.zalmevel.teams.api.user.UserStatus;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * Query of employees: ids, name parts, statuses, tenant.
 */
@Data
@Accessors(chain = true)
public class HrmOrgEmpCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> ids;
    private List<String> nameLikeList;
    private String tenantKey;
    private List<UserStatus> userStatusList;
    private List<Long> departmentIds;
    private List<Long> subcompanyIds;
    /** With departmentIds: also the employees of the departments below them. */
    private boolean containSubordinates;
    /** Virtual organisations, and departments of them, whose members are asked for. */
    private List<Long> virtualIds;
    private List<Long> virtualDepartmentIds;
    private List<HrmCommonOrder> orderList;
}
