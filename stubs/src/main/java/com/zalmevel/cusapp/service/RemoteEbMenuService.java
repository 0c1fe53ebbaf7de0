// Stand-in for RemoteEbMenuService of the custom-app server (not in this repository); members as the parts use them.
package com.zalmevel.cusapp.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.cusapp.entity.AppMenuEntity;
import java.util.List;

public interface RemoteEbMenuService {
    WeaResult<AppMenuEntity> getMenuById(Long menuId);
    WeaResult<String> onlySaveBusinessMenuRelation(Long menuId, List<Long> businessId, String module, String tenantKey, Long currentEmployeeId);
    WeaResult<String> batchDelBusinessMenuRelation(Long menuId, List<Long> businessId, String module, String tenantKey, Long currentEmployeeId);
    WeaResult<String> resetSaveBusinessMenuRelation(Long menuId, List<Long> businessId, String module, String tenantKey, Long currentEmployeeId);
    WeaResult<String> createRootMenu(String entityJson, Long appId, String terminalType, String ebBusinessId);
}
