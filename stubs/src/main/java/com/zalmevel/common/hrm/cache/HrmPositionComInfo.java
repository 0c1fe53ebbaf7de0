/*
 * Stand-in for the HRM server (employee/department/position directory): HrmPositionComInfo, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.cache;

import lombok.Data;

import java.io.Serializable;

/**
 * Cached view of one position (table hrm_position).
 */
@Data
public class HrmPositionComInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
}
