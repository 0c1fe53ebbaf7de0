/*
 * Declares the menu and navigation operations of an app, keyed by app or menu id, terminal type
 * and tenant key.
 */
package com.zalmevel.ebuilder.app.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.entity.AppNavigationEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import java.util.List;
import java.util.Map;

/**
 * Only listCombinations returns a bare list, not a WeaResult; both getAppNavigation overloads
 * return navigations keyed by string, and one also takes extra string parameters.
 */
public interface AppMenuRest {

    /**
     * 删除应用菜单
     */
    WeaResult<String> delMenuWithChild(Long menuId, String targetTab, String tenantKey);

    /**
     * 创建定制应用菜单
     */
    WeaResult<Object> createCusApp(Long appId, String tenantKey);

    /**
     * 查询应用所有的菜单渠道引用情况
     */
    List<Map<String, Object>> listCombinations(Long appId, TerminalType terminalType);

    /**
     * 获取应用的所有导航
     */
    WeaResult<Map<String, AppNavigationEntity>> getAppNavigation(Long appId, TerminalType termainlType, String navigationId);

    /**
     * 获取应用的所有导航
     */
    WeaResult<Map<String, AppNavigationEntity>> getAppNavigation(Long appId, TerminalType terminalType, String navigationId, Map<String, String> extParams);

}
