/*
 * Stand-in for the platform export-import (ei) library: EIFuncSwitchInfo, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean;

import lombok.Data;

import java.io.Serializable;

/**
 * The state ("open"/"close") of a function switch and the tenants (comma separated) it is open for.
 */
@Data
public class EIFuncSwitchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String functionName;
    private String moduleName;
    private String functionStatus;
    private String whiteLists;
}
