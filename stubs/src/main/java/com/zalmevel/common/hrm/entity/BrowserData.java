/*
 * Stand-in for the HRM server (employee/department/position directory): BrowserData, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.entity;

import lombok.Data;

import java.io.Serializable;

/**
 * One entry a browser (selection dialog) shows: id and name.
 */
@Data
public class BrowserData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
}
