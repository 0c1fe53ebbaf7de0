/*
 * MyBatis-Plus service over ListButtonItem rows. It inherits the generic IService operations and
 * adds batch create, update and delete keyed by component ids, lookup by component ids, button
 * permission filling for components, and conversion of a component config map into ListButtonItem
 * entities.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.designer.sdk.dto.ListButtonItem;
import com.baomidou.mybatisplus.extension.service.IService;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public interface ListButtonService extends IService<ListButtonItem> {

    void batchCreate(List<ListButtonItem> listButtonItemList);

    void batchUpdate(List<ListButtonItem> listButtonItemList, String tenantKey);

    void batchDelete(List<String> compIds, String tenantKey);

    List<ListButtonItem> listByCompIds(String tenantKey, List<String> listCompIds);

    void fillButtonPermissionInfo(List<LayoutComponentEntity> comps, String tenantKey);

    List<ListButtonItem> listButtonItemToEntityList(Map<String, Object> configMap, String compId, Long userId, Timestamp timestamp, String tenantKey);
}

