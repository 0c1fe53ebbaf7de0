/*
 * Both lookups return null instead of a WeaResult: getResourcesByAppIds builds no map for the
 * given ids and searchByName matches nothing, so callers must null-check before unwrapping either
 * result.
 */
package com.zalmevel.ebuilder.app.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.AppCommonRest;
import com.zalmevel.ebuilder.app.api.rest.vo.AppCommonSearchDataWrapper;
import com.zalmevel.ebuilder.app.api.rest.vo.AppCommonSearchParams;

import java.util.List;
import java.util.Map;

/**
 * 默认实现
 */
public class DefaultAppCommonRest implements AppCommonRest{

    @Override
    public WeaResult<Map<Long, Integer>> getResourcesByAppIds(List<Long> appIds) {
        return null;
    }

    @Override
    public WeaResult<List<AppCommonSearchDataWrapper>> searchByName(AppCommonSearchParams params) {
        return null;
    }
}
