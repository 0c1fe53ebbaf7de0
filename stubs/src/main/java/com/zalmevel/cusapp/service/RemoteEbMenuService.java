// Stand-in for RemoteEbMenuService of the custom-app server (not in this repository); members as the parts use them.
package com.zalmevel.cusapp.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.cusapp.entity.AppMenuEntity;
import com.zalmevel.cusapp.entity.BusinessMenuPermit;
import java.util.List;
import java.util.Map;

public interface RemoteEbMenuService {
    WeaResult<AppMenuEntity> getMenuById(Long menuId);
    WeaResult<String> onlySaveBusinessMenuRelation(Long menuId, List<Long> businessId, String module, String tenantKey, Long currentEmployeeId);
    WeaResult<String> batchDelBusinessMenuRelation(Long menuId, List<Long> businessId, String module, String tenantKey, Long currentEmployeeId);
    WeaResult<String> resetSaveBusinessMenuRelation(Long menuId, List<Long> businessId, String module, String tenantKey, Long currentEmployeeId);
    WeaResult<String> createRootMenu(String entityJson, Long appId, String terminalType, String ebBusinessId);
    /** Whether the user may use the app's menu of the given fixed page. */
    BusinessMenuPermit permitCheckByFixedMenuType(Long appId, String pageId, String tenantKey, Long employeeId);
    /** Whether the user may use the setting menu of each business object of the module, by object id. */
    Map<Long, BusinessMenuPermit> settingMenuPermitCheckByModuleData(List<Long> businessIds, String module, String tenantKey, Long employeeId);
}
