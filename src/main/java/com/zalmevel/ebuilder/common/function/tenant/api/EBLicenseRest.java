/*
 * Declares one lookup that returns a tenant's e-Builder status for a tenant key.
 */
package com.zalmevel.ebuilder.common.function.tenant.api;

import com.zalmevel.ebuilder.common.function.tenant.entity.TenantStatusDto;

public interface EBLicenseRest {

    TenantStatusDto getTenantStatus(String tenantKey);
}
