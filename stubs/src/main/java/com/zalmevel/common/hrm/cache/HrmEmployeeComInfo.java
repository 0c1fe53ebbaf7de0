/*
 * Stand-in for the HRM server (employee/department/position directory): HrmEmployeeComInfo, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.cache;

import lombok.Data;

import java.io.Serializable;

/**
 * Cached view of one employee (table hrm_employee).
 */
@Data
public class HrmEmployeeComInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String username;
    private Long departmentId;
    private Long positionId;
    private Long grade;
}
