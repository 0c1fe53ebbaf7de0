/*
 * Builds a tenant's status from the tenant row that EBTenantDao reads in the configured schema,
 * and stamps each result with a freshly generated token from Util.getUUID.
 */
package com.zalmevel.ebuilder.common.function.tenant.service.impl;

import com.zalmevel.ebuilder.common.config.EBTenantSecureConfig;
import com.zalmevel.ebuilder.common.function.tenant.dao.EBTenantDao;
import com.zalmevel.ebuilder.common.function.tenant.entity.TenantDto;
import com.zalmevel.ebuilder.common.function.tenant.entity.TenantStatusDto;
import com.zalmevel.ebuilder.common.function.tenant.service.EBTenantService;
import com.zalmevel.ebuilder.common.module.app.entity.TenantEntity;
import com.zalmevel.ebuilder.common.util.Util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EBTenantServiceImpl implements EBTenantService {

    @Autowired
    private EBTenantDao ebTenantDao;
    @Autowired
    private EBTenantSecureConfig ebTenantSecureConfig;

    @Override
    public TenantStatusDto getTenantStatus(String tenantKey) {
        TenantEntity tenant = ebTenantDao.getTenant(tenantKey, ebTenantSecureConfig.getSchema());
        TenantStatusDto tenantStatusDto = null;
        // A missing tenant yields an empty TenantStatusDto rather than null, so callers still get
        // an object that carries a token.
        if (tenant != null) {
            TenantDto tenantDto = new TenantDto(tenant);
            // getRight is called before getTenantStatusDto and its return value is discarded, so
            // the status is read from the TenantDto after that call.
            tenantDto.getRight();
            tenantStatusDto = tenantDto.getTenantStatusDto();
        } else {
            tenantStatusDto = new TenantStatusDto();
        }

        String uuid = Util.getUUID();
        tenantStatusDto.setTenantToken(uuid);

        return tenantStatusDto;
    }
}
