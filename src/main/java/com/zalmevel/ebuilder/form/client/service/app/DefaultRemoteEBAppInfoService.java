/*
 * Implements the app info lookups with placeholder results: most methods return null, while the
 * list-id and physical-table lookups return an empty list.
 */
package com.zalmevel.ebuilder.form.client.service.app;

import java.util.Collections;
import java.util.List;

public class DefaultRemoteEBAppInfoService implements RemoteEBAppInfoService{
    @Override
    public List<Long> getObjIdByAppId(Long appId, String tenantKey) {
        // Callers must null-check this result before iterating, because a null return here throws
        // NullPointerException on use, unlike the two methods that return empty lists.
        return null;
    }

    @Override
    public List<String> getFormIdByAppId(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public List<Long> getPageIdByAppId(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public List<Long> getPageLayoutIdByAppId(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public List<EBAppInfo> getAppIdByDataIds(List<Long> objIds, String tenantKey) {
        return null;
    }

    @Override
    public List<Long> getListIdByAppId(Long appId, String tenantKey) {
        // Collections.emptyList is immutable, so adding to this result throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<String> physicalTablesByAppId(Long appId, String tenantKey) {
        // Same as getListIdByAppId: an empty immutable list, never null.
        return Collections.emptyList();
    }

    @Override
    public List<Long> getFormPageLayoutIdIdByAppId(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public List<Long> getVformListIdByVFormSourceIds(List<Long> itemGroupIds, String tenantKey) {
        return null;
    }

    @Override
    public List<EBAppInfo> getAllEBAppInfoByBusinessId(List<Long> businessIds, String tenantKey) {
        return null;
    }

    /**
     * The overload with a type filter also returns null, ignoring the types passed.
     */
    @Override
    public List<EBAppInfo> getAllEBAppInfoByBusinessId(List<Long> businessIds, List<String> types, String tenantKey) {
        return null;
    }
}
