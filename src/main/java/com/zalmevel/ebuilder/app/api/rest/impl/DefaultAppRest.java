/*
 * Answers AppRest calls without any lookup or storage, and no method reads its arguments or keeps
 * state. Most methods return a bare null rather than a WeaResult, so callers must null-check
 * before unwrapping. A handful return a wrapped value instead: the five-argument listAll reports
 * failure, checkEditRight, toggleReadonly and the four-argument updatePublishEnabled report
 * success with false, and getWatermark and getUsageSetting report success carrying null.
 */
package com.zalmevel.ebuilder.app.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.AppRest;
import com.zalmevel.ebuilder.app.api.rest.dto.PublishEnabledDto;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.module.app.entity.AppMenuEntity;
import com.zalmevel.ebuilder.common.module.app.entity.AppUsageEntity;
import com.zalmevel.ebuilder.common.module.app.entity.AppWatermarkEntity;
import com.zalmevel.ebuilder.common.module.app.enums.AppType;
import com.zalmevel.ebuilder.common.module.app.enums.ResourceType;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;
import com.zalmevel.ebuilder.common.vo.Pagination;

import java.util.List;
import java.util.Map;

/**
 * 默认实现
 */
public class DefaultAppRest implements AppRest{

    /**
     * Returns null, not an empty list inside a success result, so code that dereferences the
     * return value without a check throws NullPointerException.
     */
    @Override
    public WeaResult<List<AppEntity>> list() {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> listByOrgId(Long orgId) {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> listAll() {
        return null;
    }

    /**
     * The tenant-scoped listAll overloads behave like the unscoped one: tenantKey is ignored and
     * null comes back.
     */
    @Override
    public WeaResult<List<AppEntity>> listAll(String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> listAll(String tenantKey, String status) {
        return null;
    }

    /**
     * Among the listAll variants only this overload returns a failure result, with the message
     * "fail", where the neighbouring overloads give null.
     */
    @Override
    public WeaResult<List<AppEntity>> listAll(String ebBusinessId, String tenantKey, String status, int deleteType, Long orgId) {
        return WeaResult.fail("fail", true);
    }

    /**
     * Adding an appType brings back null rather than the failure above, so switching between these
     * two overloads changes what an empty outcome looks like to the caller.
     */
    @Override
    public WeaResult<List<AppEntity>> listAll(String ebBusinessId, String tenantKey, String status, int deleteType, Long orgId,
                                              AppType appType) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> listAllIds(Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> listIds(String ebBusinessId, Long userId, String tenantKey) {
        return null;
    }

    /**
     * No ids are looked up, so an empty, null or duplicate-filled list all give the same null.
     */
    @Override
    public WeaResult<List<AppEntity>> listByIds(List<Long> ids) {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> listByIds(List<Long> ids, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> listByName(String name) {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> listByName(String name, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> listWithPublish() {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> listWithPublish(String publishStatus) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> listWithPublish(String ebBusinessId, String publishStatus) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> listByRefThemeId(Long themeId) {
        return null;
    }

    @Override
    public WeaResult<List<Map<String, Object>>> listByRefThemeId(String ebBusinessId, Long themeId) {
        return null;
    }

    @Override
    public WeaResult<Map<Long, String>> getAppName(List<Long> ids, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Integer> getDeleteTypeById(Long id, String tenantKey) {
        return null;
    }

    /**
     * None of the checkRight overloads grants or denies access; each returns null, which callers
     * must treat as neither true nor false and map to their own default.
     */
    @Override
    public WeaResult<Boolean> checkRight(Long appId) {
        return null;
    }

    @Override
    public WeaResult<Boolean> checkRight(Long appId, OptType optType) {
        return null;
    }

    @Override
    public WeaResult<Boolean> checkRight(Long appId, OptType optType, Long employeeId, String tenantKey) {
        return null;
    }

    /**
     * Unlike checkRight, this returns a success result holding false, so a caller unwrapping it
     * sees edit permission refused rather than a missing result.
     */
    @Override
    public WeaResult<Boolean> checkEditRight(Long appId, Long employeeId, String tenantKey) {
        return WeaResult.success(false);
    }

    @Override
    public WeaResult<AppEntity> info(Long id) {
        return null;
    }

    @Override
    public WeaResult<AppEntity> info(Long id, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<AppEntity> getDataById(Long id) {
        return null;
    }

    /**
     * rightMap is neither read nor stored, and the null return carries no success flag for the
     * sync.
     */
    @Override
    public WeaResult<Boolean> syncAppViewRight(Long appId, Map<String, Object> rightMap) {
        return null;
    }

    @Override
    public WeaResult<Boolean> fullSyncAppViewRight(Long appId, Map<String, Object> rightMap) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateAppLastModifyInfo(Long appId) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateAppLastModifyInfo(Long appId, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> createDefaultMenu(PageType pageType, Long appId, Long pageId, String name) {
        return null;
    }

    @Override
    public WeaResult<AppMenuEntity> getMenuById(Long menuId) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateAppMenuRights(Map<Long, List<DataRightVO>> map) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> searchAppMenuListChild(Long appId, String tenantKey, String navType, String name) {
        return null;
    }

    @Override
    public WeaResult<Boolean> pageTransferToApp(List<Long> pageIds, Long fromAppId, Long toAppId, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> saveAppStatistics(String ebBusinessId, Map<String, Object> appStatisticsMap) {
        return null;
    }

    @Override
    public WeaResult<String> createRootMenu(String entityJson, Long appId, String terminalType, String ebBusinessId) {
        return null;
    }

    @Override
    public WeaResult<Boolean> getTeamworkStatus(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Long> getDocDirId(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateAppTag(Long appId, String tag, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> getAppIdsByTag(String tag, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> getAppIdsByTag(String tag, String tenantKey, String ebBusinessId) {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> getAppsByTag(String tag, String tenantKey, boolean allDS) {
        return null;
    }

    /**
     * Neither getOrCreateEcodeId variant creates anything; both return null, so a caller expecting
     * an id or an AppEntity afterwards gets neither.
     */
    @Override
    public WeaResult<Long> getOrCreateEcodeId(Long appId, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<AppEntity> getOrCreateEcodeIdAndReturnApp(Long appId, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateEcodeVersion(Long appId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<AppEntity>> listWithManageDetach(String tenantKey) {
        return null;
    }

    /**
     * pageNo, pageSize and keyword are not checked or used; a zero or negative page size gets the
     * same null as a valid one.
     */
    @Override
    public WeaResult<Pagination<AppEntity>> searchApp(int pageNo, int pageSize, String keyword,  String tenantKey) {
        return null;
    }

    /**
     * Returns success with false whatever readonly value is passed, so this call never changes the
     * app's read-only state.
     */
    @Override
    public WeaResult<Boolean> toggleReadonly(Long appId, boolean readonly, String tenantKey) {
        return WeaResult.success(false);
    }

    /**
     * Success carrying a null entity: callers that check only for success must still handle a
     * missing watermark.
     */
    @Override
    public WeaResult<AppWatermarkEntity> getWatermark(Long targetId, String targetType, String tenantKey) {
        return WeaResult.success(null);
    }

    /**
     * This DTO overload returns a bare null, unlike the four-argument overload below, which
     * returns success with false.
     */
    @Override
    public WeaResult<Boolean> updatePublishEnabled(PublishEnabledDto dto) {
        return null;
    }

    /**
     * Success with a null list rather than an empty one, so iterating the unwrapped value directly
     * fails.
     */
    @Override
    public WeaResult<List<AppUsageEntity>> getUsageSetting(ResourceType type, String tenantKey) {
        return WeaResult.success(null);
    }

    /**
     * Reports a completed call whose outcome is false, whatever appId and type are given.
     */
    @Override
    public WeaResult<Boolean> updatePublishEnabled(Long appId, int type, Long userId, String tenantKey) {
        return WeaResult.success(false);
    }

    /**
     * getFamily and getFamilys both return null; the per-app map in getFamilys is never built,
     * even for a single id.
     */
    @Override
    public WeaResult<List<String>> getFamily(Long appId, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Map<String, List<String>>> getFamilys(List<Long> appIds, Long userId, String tenantKey) {
        return null;
    }
}
