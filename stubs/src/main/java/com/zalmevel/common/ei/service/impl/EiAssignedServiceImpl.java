/*
 * Stand-in for the platform export-import (ei) library: EiAssignedServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.ei.service.impl;

import com.zalmevel.common.ei.bean.EIAssignedServiceInfo;
import com.zalmevel.common.ei.service.EiAssignedService;
import org.springframework.stereotype.Service;

/**
 * Stands in for the licence server's list of services assigned to a tenant: it always refuses, so no service
 * is assigned.
 */
@Service
public class EiAssignedServiceImpl implements EiAssignedService {

    @Override
    public EIAssignedServiceInfo queryAssignedServiceInfo(String tenantKey, String employeeId) {
        EIAssignedServiceInfo info = new EIAssignedServiceInfo();
        info.setAssignedServices("");
        return info;
    }
}
