/*
 * Stand-in for the HRM server (employee/department/position directory): HrmDepartmentComInfo, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.cache;

import lombok.Data;

import java.io.Serializable;

/**
 * Cached view of one department (table hrm_department).
 */
@Data
public class HrmDepartmentComInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Long parentId;
}
