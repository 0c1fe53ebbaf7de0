/*
 * Answers AppMenuRest calls without touching any menu or navigation data: every method here
 * ignores its arguments and returns null, so deleting a menu, creating a custom app or fetching
 * navigation has no effect.
 */
package com.zalmevel.ebuilder.app.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.AppMenuRest;
import com.zalmevel.ebuilder.common.module.app.entity.AppNavigationEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import java.util.List;
import java.util.Map;

public class DefaultAppMenuRest implements AppMenuRest {
    @Override
    public WeaResult<String> delMenuWithChild(Long menuId, String tenantKey, String ebBusinessId) {
        return null;
    }

    /**
     * This returns a bare List rather than a WeaResult, so the null is the list itself and
     * iterating it unchecked throws NullPointerException.
     */
    @Override
    public List<Map<String, Object>> listCombinations(Long appId, TerminalType terminalType) {
        return null;
    }

    @Override
    public WeaResult<Object> createCusApp(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Map<String, AppNavigationEntity>> getAppNavigation(Long appId, TerminalType terminalType, String tenantKey) {
        return null;
    }

    /**
     * The requestParams overload gives the same null as the three-argument one; the extra
     * parameters change nothing.
     */
    @Override
    public WeaResult<Map<String, AppNavigationEntity>> getAppNavigation(Long appId, TerminalType terminalType, String tenantKey, Map<String, String> requestParams) {
        return null;
    }
}
