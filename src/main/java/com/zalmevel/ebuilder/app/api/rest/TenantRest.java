/*
 * Declares tenant checks and setup keyed by tenant key, each returning a Boolean result.
 */
package com.zalmevel.ebuilder.app.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.entity.TenantEntity;

public interface TenantRest {
    /**
     * 检查tenant是否过期
     */
    WeaResult<Boolean> queryRight(String tenantKey);

    /**
     * 试用开通
     */
    WeaResult<Boolean> openTrial(String tenantKey, String tenantName);

    /**
     * 检查用户是否超过上限
     */
    WeaResult<Boolean> checkLimit(String tenantKey);

    /**
     * Takes a whole entity rather than a key.
     */
    WeaResult<Boolean> saveTenant(TenantEntity tenantEntity);
}
