/*
 * Contract for looking up a tenant's status by its tenant key.
 */
package com.zalmevel.ebuilder.common.function.tenant.service;

import com.zalmevel.ebuilder.common.function.tenant.entity.TenantStatusDto;

public interface EBTenantService {

    /**
     * 获取租户状态
     */
    TenantStatusDto getTenantStatus(String tenantKey);

}
