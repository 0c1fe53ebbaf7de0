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
    private String tenantKey;
    private String code;
    private String description;
    /** "department" or "subcompany" (column org_type). */
    private String orgType;
    /** The order it shows in among its siblings (column show_order). */
    private Integer showOrder;

    /** The id of the org one level up (the same as parentId). */
    public Long getParent() {
        return parentId;
    }

    /** "department" or "subcompany". */
    public String getType() {
        return orgType;
    }

    public Integer getDisporder() {
        return showOrder;
    }
}
