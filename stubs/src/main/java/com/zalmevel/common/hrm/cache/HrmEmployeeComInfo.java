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
    private Long superiorId;
    private String tenant_key;
    private String email;
    private String mobile;
    private String telephone;
    private String job_num;
    private String pinyin;
    private String sex;
    private String status;

    /** The id of the employee's department (the same as departmentId). */
    public Long getDepartment() {
        return departmentId;
    }

    /** The id of the employee's position (the same as positionId). */
    public Long getPosition() {
        return positionId;
    }

    /** The id of the employee's superior (the same as superiorId). */
    public Long getSuperior() {
        return superiorId;
    }
}
