/*
 * Stand-in for the HRM server (employee/department/position directory): HrmChannel, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.entity;

import lombok.Data;

import java.io.Serializable;

/**
 * A group (channel) of employees (table hrm_channel).
 */
@Data
public class HrmChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String tenantKey;
    private String name;
}
