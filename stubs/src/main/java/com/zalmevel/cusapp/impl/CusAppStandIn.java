// Stand-in for the custom-app server (not in this repository): app menus, the business objects bound to each menu, and
// the app that pages were moved to, kept in this program's memory.
package com.zalmevel.cusapp.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.cusapp.entity.AppMenuEntity;
import com.zalmevel.cusapp.entity.BusinessMenuPermit;
import com.zalmevel.cusapp.service.RemoteEbMenuService;
import com.zalmevel.cusapp.service.RemoteEbToCusService;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class CusAppStandIn implements RemoteEbMenuService, RemoteEbToCusService {
    private final Map<Long, AppMenuEntity> menus = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> menuBusiness = new ConcurrentHashMap<>();
    private final Map<String, Long> pageApp = new ConcurrentHashMap<>();

    @Override
    public WeaResult<AppMenuEntity> getMenuById(Long menuId) {
        AppMenuEntity menu = menuId == null ? null : menus.get(menuId);
        return menu == null ? WeaResult.fail("no menu " + menuId, true) : WeaResult.success(menu);
    }

    /** Binding objects to no menu: the server answers that there is no such menu. */
    @Override
    public WeaResult<String> onlySaveBusinessMenuRelation(Long menuId, List<Long> businessIds, String module, String tenantKey, Long employeeId) {
        if (menuId == null) {
            return WeaResult.fail("no menu " + menuId, true);
        }
        menuBusiness.computeIfAbsent(menuId, k -> ConcurrentHashMap.newKeySet()).addAll(businessIds);
        return WeaResult.success(String.valueOf(menuBusiness.get(menuId).size()));
    }

    @Override
    public WeaResult<String> batchDelBusinessMenuRelation(Long menuId, List<Long> businessIds, String module, String tenantKey, Long employeeId) {
        if (menuId == null) {
            return WeaResult.fail("no menu " + menuId, true);
        }
        Set<Long> set = menuBusiness.get(menuId);
        if (set != null) {
            set.removeAll(businessIds);
        }
        return WeaResult.success(String.valueOf(set == null ? 0 : set.size()));
    }

    @Override
    public WeaResult<String> resetSaveBusinessMenuRelation(Long menuId, List<Long> businessIds, String module, String tenantKey, Long employeeId) {
        if (menuId == null) {
            return WeaResult.fail("no menu " + menuId, true);
        }
        menuBusiness.remove(menuId);
        return onlySaveBusinessMenuRelation(menuId, businessIds, module, tenantKey, employeeId);
    }

    /** Creates the root menu of an app; answers its id. */
    @Override
    public WeaResult<String> createRootMenu(String name, Long appId, String module, String tenantKey) {
        AppMenuEntity menu = new AppMenuEntity();
        menu.setId(IdGenerator.generate());
        menu.setAppId(appId);
        menu.setParentId(0L);
        menu.setName(name);
        menu.setModule(module);
        menu.setTenantKey(tenantKey);
        menus.put(menu.getId(), menu);
        return WeaResult.success(String.valueOf(menu.getId()));
    }

    /** Records, for each app id, the pages moved into it; answers how many pages were moved. */
    @Override
    public WeaResult<String> transferRemoteAppIdByPageIdList(Map<Long, List<String>> appPages, List<String> pageIds, String tenantKey) {
        int n = 0;
        for (Map.Entry<Long, List<String>> e : appPages.entrySet()) {
            for (String page : e.getValue()) {
                pageApp.put(tenantKey + ":" + page, e.getKey());
                n++;
            }
        }
        return WeaResult.success(String.valueOf(n));
    }

    /** Menus here carry no permission settings, so every user may use them. */
    @Override
    public BusinessMenuPermit permitCheckByFixedMenuType(Long appId, String pageId, String tenantKey, Long employeeId) {
        BusinessMenuPermit permit = new BusinessMenuPermit();
        permit.setCheckResult(true);
        return permit;
    }

    @Override
    public Map<Long, BusinessMenuPermit> settingMenuPermitCheckByModuleData(List<Long> businessIds, String module, String tenantKey, Long employeeId) {
        Map<Long, BusinessMenuPermit> result = new java.util.LinkedHashMap<>();
        if (businessIds != null) {
            for (Long businessId : businessIds) {
                result.put(businessId, permitCheckByFixedMenuType(null, module, tenantKey, employeeId));
            }
        }
        return result;
    }
}
