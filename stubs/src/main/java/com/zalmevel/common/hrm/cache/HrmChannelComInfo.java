/*
 * Stand-in for the HRM server (employee/department/position directory): HrmChannelComInfo, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.cache;

import lombok.Data;

import java.io.Serializable;

/**
 * Cached view of one group (table hrm_channel).
 */
@Data
public class HrmChannelComInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
}
