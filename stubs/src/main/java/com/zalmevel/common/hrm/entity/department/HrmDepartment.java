/*
 * Stand-in for the HRM server (employee/department/position directory): HrmDepartment, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.entity.department;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

/**
 * A department or subcompany of the directory (table hrm_department or hrm_subcompany); status 1 in use, 0 disabled.
 */
@Data
public class HrmDepartment implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private String tenantKey;
    private String name;
    private Long parentId;
    private Long subcompanyId;
    private Integer status;
    private String code;
    private String description;
    /** The order it shows in among its siblings. */
    private Integer disporder;
    /** "department" or "subcompany". */
    private String type;

    /** The id of the org one level up (the same as parentId). */
    public Long getParent() {
        return parentId;
    }

    public void setParent(Long parent) {
        this.parentId = parent;
    }
}
