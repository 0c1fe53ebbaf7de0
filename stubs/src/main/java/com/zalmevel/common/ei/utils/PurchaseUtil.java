/*
 * Stand-in for the platform export-import (ei) library: PurchaseUtil, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the services / configs of the modules a tenant has purchased. This stands in for the licence server,
 * which it does not reach: it always refuses, so nothing is kept.
 */
@Component("eiPurchaseUtil")
public class PurchaseUtil {

    public List<String> batchFilterServices(List<String> services, String tenantKey) {
        return new ArrayList<>();
    }

    public <T> List<T> batchFilterServicesByConfig(List<T> configs, String tenantKey) {
        return new ArrayList<>();
    }

    public <T> List<T> filterServicesForExportConfig(List<T> configs) {
        return new ArrayList<>();
    }
}
