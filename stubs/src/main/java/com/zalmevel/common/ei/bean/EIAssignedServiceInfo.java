/*
 * Stand-in for the platform export-import (ei) library: EIAssignedServiceInfo, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean;

import lombok.Data;

import java.io.Serializable;

/**
 * The services (comma separated) export-import is limited to for a module.
 */
@Data
public class EIAssignedServiceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String moduleName;
    private String assignedServices;
}
