/*
 * Stand-in for the platform export-import (ei) library: EiAssignedService, written from its callers in this repository.
 */
package com.zalmevel.common.ei.service;

import com.zalmevel.common.ei.bean.EIAssignedServiceInfo;

/**
 * The services a tenant's export-import is limited to.
 */
public interface EiAssignedService {

    EIAssignedServiceInfo queryAssignedServiceInfo(String tenantKey, String employeeId);
}
