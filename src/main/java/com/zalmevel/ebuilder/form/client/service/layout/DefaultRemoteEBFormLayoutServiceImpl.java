/*
 * Fallback page-layout permission check that ignores every argument and returns null instead of a
 * WeaResult, so callers receive no verdict.
 */
package com.zalmevel.ebuilder.form.client.service.layout;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.OptType;

public class DefaultRemoteEBFormLayoutServiceImpl implements RemoteEBFormLayoutService {
    @Override
    public WeaResult<Boolean> checkPageLayoutRight(Long pageId, OptType optType, Long employeeId, String tenantKey) {
        return null;
    }
}
