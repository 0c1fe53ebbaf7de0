/*
 * Stand-in for the HRM server (employee/department/position directory): HrmChannel, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.entity;

import com.zalmevel.teams.core.entity.IdEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;


/**
 * A group (channel) of employees (table hrm_channel).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HrmChannel extends IdEntity {

    private static final long serialVersionUID = 1L;

    private String tenantKey;
    private String name;
}
