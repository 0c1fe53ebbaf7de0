/*
 * Each tenant operation here returns null without reading its tenantKey, tenantName or entity: no
 * right is queried, no trial opened, no limit checked and nothing saved, so callers must handle a
 * null result.
 */
package com.zalmevel.ebuilder.app.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.TenantRest;
import com.zalmevel.ebuilder.common.module.app.entity.TenantEntity;

/**
 * 默认实现
 */
public class DefaultTenantRest implements TenantRest{
    @Override
    public WeaResult<Boolean> queryRight(String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> openTrial(String tenantKey, String tenantName) {
        return null;
    }

    @Override
    public WeaResult<Boolean> checkLimit(String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> saveTenant(TenantEntity tenantEntity) {
        return null;
    }
}
