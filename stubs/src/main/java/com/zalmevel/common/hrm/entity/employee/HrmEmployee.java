/*
 * Stand-in for the HRM server (employee/department/position directory): HrmEmployee, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.entity.employee;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

/**
 * An employee row of the directory (table hrm_employee).
 */
@Data
public class HrmEmployee implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;
    private String tenantKey;
    private String username;
    private Long departmentId;
    private Long subcompanyId;
    private Long positionId;
    private Long superiorId;
    private Long grade;
    private Integer secLevel;
    private String mobile;
    private String email;
    private String status;
    private String jobNum;
    private String pinyin;
    private String sex;
    private String telephone;
    /** The address of the employee's picture. */
    private String avatar;

    /** The id of the employee's department (the same as departmentId). */
    public Long getDepartment() {
        return departmentId;
    }

    public void setDepartment(Long department) {
        this.departmentId = department;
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
