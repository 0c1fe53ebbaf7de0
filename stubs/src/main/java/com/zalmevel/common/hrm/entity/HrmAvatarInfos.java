/*
 * Stand-in for the HRM server (employee/department/position directory): HrmAvatarInfos, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.entity;

import com.zalmevel.teams.domain.user.Avatar;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The avatar of an employee or group.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HrmAvatarInfos extends Avatar {

    private static final long serialVersionUID = 1L;

    private String name;
}
