package com.zalmevel.ebuilder.form.client.service.list;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.common.entity.list.List;

/**
 * List lookups keyed by a string list id and a tenant key, with results wrapped in WeaResult.
 */
public interface RemoteEBListService {

    /**
     * 校验列表没权限
     *
     * @param listId
     * @param tenantKey
     * @return
     */
    WeaResult<Boolean> checkNoPermissionList(String listId, String tenantKey);

    /**
     * 获取列表基本信息
     *
     * @param listId
     * @param tenantKey
     * @return
     */
    WeaResult<List> getListBaseInfo(String listId, String tenantKey);
}
