/*
 * Stand-in for the platform export-import (ei) library: PurchaseUtil, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the services / configs of the modules a tenant has purchased. This stands in for the licence server,
 * which it does not reach: it refuses (unpaid), so nothing is kept, unless a test itself has set it paid.
 */
@Component("eiPurchaseUtil")
public class PurchaseUtil {

    public List<String> batchFilterServices(List<String> services, String tenantKey) {
        return paid ? new ArrayList<>(services) : new ArrayList<>();
    }

    public <T> List<T> batchFilterServicesByConfig(List<T> configs, String tenantKey) {
        return paid ? new ArrayList<>(configs) : new ArrayList<>();
    }

    public <T> List<T> filterServicesForExportConfig(List<T> configs) {
        return new ArrayList<>();
    }

    /** Unpaid unless a test's own call says otherwise; no setting or start sets it. */
    private volatile boolean paid;

    /** Only tests call this, to stand for a tenant that has paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
