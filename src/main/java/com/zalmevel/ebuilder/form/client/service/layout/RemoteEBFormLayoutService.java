package com.zalmevel.ebuilder.form.client.service.layout;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.OptType;

/**
 * Checks one page against one operation type for a given employee, scoped by tenant key.
 */
public interface RemoteEBFormLayoutService {

    /**
     * 根据pageId，校验用户是否有页面的某个权限
     *
     * @param pageId
     * @param optType
     * @param employeeId
     * @param tenantKey
     * @return
     */
    WeaResult<Boolean> checkPageLayoutRight(Long pageId, OptType optType, Long employeeId, String tenantKey);
}
