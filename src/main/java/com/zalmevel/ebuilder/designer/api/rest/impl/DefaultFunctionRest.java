/*
 * Default function service whose only method returns null for any eCodeId and tenant, so no
 * version is updated.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.designer.api.rest.FunctionRest;

public class DefaultFunctionRest implements FunctionRest {
    /**
     * 更新函数内容版本号
     */
    @Override
    public WeaResult<Boolean> updateFunctionECodeContentVersion(Long eCodeId, String tenantKey) {
        return null;
    }
}
