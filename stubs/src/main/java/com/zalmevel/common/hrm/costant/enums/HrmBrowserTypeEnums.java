/*
 * Stand-in for the HRM server (employee/department/position directory): HrmBrowserTypeEnums, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.costant.enums;

/**
 * HRM browser types and the table (and org_type) whose rows they show.
 */
public enum HrmBrowserTypeEnums {
    RESOURCE("resource"),
    DEPARTMENT("department"),
    SUBCOMPANY("subcompany"),
    CHANNEL("channel"),
    POSITION("position");

    private final String type;

    HrmBrowserTypeEnums(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
