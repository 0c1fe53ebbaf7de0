/*
 * Gives this module application-level operations, such as listing apps, checking rights, reading
 * app and menu data, syncing view rights, ecode ids, tags and usage settings, by forwarding each
 * call to the AppRest remote interface and returning its WeaResult unchanged. Most methods get
 * their target from the inherited getRealRpcService. They pass an id when the call concerns one
 * app (the app id, or the first of a list of ids) and no argument otherwise. The overridden
 * getClazz and getDefaultGroup hand the interface type and an empty group name to that base class,
 * while searchApp reads the injected field instead.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.AppRest;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.module.app.entity.AppMenuEntity;
import com.zalmevel.ebuilder.common.module.app.entity.AppUsageEntity;
import com.zalmevel.ebuilder.common.module.app.enums.AppType;
import com.zalmevel.ebuilder.common.module.app.enums.ResourceType;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;
import com.zalmevel.ebuilder.common.vo.Pagination;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

/**
 * @Description: 应用RPC接口
 */
@Service
public class AppRestRPCService extends EbAbstractRPCService {
    /**
     * Every method that declares a local named appRest shadows this field, so only searchApp reads
     * the injected reference itself.
     */
    @RpcReference
    private AppRest appRest;

    /**
     * Hook for the base class that reports the AppRest interface type; the unchecked cast lets one
     * Class value satisfy the generic signature for whatever T the caller expects.
     */
    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) AppRest.class;
    }

    /**
     * Empty default group, whereas EBDataPermissionDubboRPCService returns a named group from the
     * same hook.
     */
    @Override
    protected String getDefaultGroup() {
        return "";
    }

    /**
     * 当前登陆人员应用列表
     *
     * @return
     */
    public WeaResult<List<AppEntity>> list() {
        // Resolved without a key because the current user's list is not tied to one app; the cast
        // assumes the resolved object is of the type getClazz reports.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.list();
    }

    /**
     * 根据组织ID获取应用列表
     *
     * @param orgId
     * @return
     */
    public WeaResult<List<AppEntity>> listByOrgId(Long orgId) {
        // orgId is only forwarded to the remote call; it plays no part in choosing the target.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listByOrgId(orgId);
    }

    /**
     * 应用列表
     *
     * @return
     */
    public WeaResult<List<AppEntity>> listAll() {
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listAll();
    }

    /**
     * 应用列表
     *
     * @return
     */
    public WeaResult<List<AppEntity>> listAll(String tenantKey) {
        // tenantKey is forwarded but not used to resolve the target, as in the two-argument
        // overload below.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listAll(tenantKey);
    }

    /**
     * 应用列表
     *
     * @param status
     * @return
     */
    public WeaResult<List<AppEntity>> listAll(String tenantKey, String status) {
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listAll(tenantKey, status);
    }

    /**
     * @param status
     * @return
     * @deprecated 应用列表
     */
    @Deprecated
    public WeaResult<List<AppEntity>> listAll(String ebBusinessId, String tenantKey, String status, int deleteType, Long orgId) {
        throw new NotImplementedException();
    }

    /**
     * 应用列表
     *
     * @deprecated
     */
    @Deprecated
    public WeaResult<List<AppEntity>> listAll(String ebBusinessId, String tenantKey, String status, int deleteType, Long orgId, AppType appType) {
        throw new NotImplementedException();
    }

    /**
     * 应用ID列表
     *
     * @param userId
     * @param tenantKey
     * @return
     */
    public WeaResult<List<Long>> listAllIds(Long userId, String tenantKey) {
        // Resolved without a key even though userId and tenantKey are supplied; both go only to
        // the remote call.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listAllIds(userId, tenantKey);
    }

    /**
     * 应用ID列表
     */
    public WeaResult<List<Long>> listIds(String ebBusinessId, Long userId, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 应用列表
     *
     * @param ids
     * @return
     */
    public WeaResult<List<AppEntity>> listByIds(List<Long> ids) {
        // An empty list returns a successful empty result with no remote call; a null list is not
        // checked and throws NullPointerException at this call.
        if (ids.isEmpty()) {
            return WeaResult.success(new ArrayList<>());
        }
        // Only the first id keys the resolution and the whole list goes to that one target, e.g.
        // ids [7, 9] resolve with 7 and both ids are sent.
        AppRest appRest = (AppRest) getRealRpcService(ids.get(0));
        return appRest.listByIds(ids);
    }

    /**
     * 应用列表
     *
     * @param ids
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public WeaResult<List<AppEntity>> listByIds(List<Long> ids, Long employeeId, String tenantKey) {
        // Same empty-list short cut as the one-argument overload, so employeeId and tenantKey are
        // never used when ids is empty.
        if (ids.isEmpty()) {
            return WeaResult.success(new ArrayList<>());
        }
        // Keyed by the first id as above; employeeId and tenantKey travel only with the remote
        // call.
        AppRest appRest = (AppRest) getRealRpcService(ids.get(0));
        return appRest.listByIds(ids, employeeId, tenantKey);
    }


    /**
     * 应用列表—根据名称
     *
     * @param name
     * @return
     */
    public WeaResult<List<AppEntity>> listByName(String name) {
        // Name lookup spans apps, so no key is passed.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listByName(name);
    }

    /**
     * 应用列表—含发布信息
     *
     * @return
     */
    public WeaResult<List<Map<String, Object>>> listWithPublish() {
        // No key here; the publish variant with publishStatus resolves the same way.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listWithPublish();
    }

    /**
     * 应用列表
     *
     * @param publishStatus 未发布和发布
     * @return
     */
    public WeaResult<List<Map<String, Object>>> listWithPublish(String publishStatus) {
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.listWithPublish(publishStatus);
    }

    /**
     * @param publishStatus 未发布和发布
     * @return
     * @deprecated
     */
    @Deprecated
    public WeaResult<List<Map<String, Object>>> listWithPublish(String ebBusinessId, String publishStatus) {
        throw new NotImplementedException();
    }

    /**
     * 根据主题ID获取应用列表
     *
     * @param themeId
     * @return
     * @deprecated
     */
    @Deprecated
    public WeaResult<List<Map<String, Object>>> listByRefThemeId(Long themeId) {
        throw new NotImplementedException();
    }

    /**
     * @return
     * @deprecated
     */
    @Deprecated
    public WeaResult<List<Map<String, Object>>> listByRefThemeId(String ebBusinessId, Long themeId) {
        throw new NotImplementedException();
    }

    /**
     * 根据应用ID判断查看权限
     *
     * @param appId
     * @return
     */
    public WeaResult<Boolean> checkRight(Long appId) {
        // Unlike info, this per-app right check resolves without passing appId; appId reaches only
        // the remote call.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.checkRight(appId);
    }

    /**
     * 根据应用ID判断操作权限
     *
     * @param appId
     * @param optType 枚举
     * @return
     */
    public WeaResult<Boolean> checkRight(Long appId, OptType optType) {
        // optType is handed on as is; which operation it denotes is decided by the remote side.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.checkRight(appId, optType);
    }

    /**
     * 根据应用ID判断操作权限
     *
     * @param appId
     * @param optType 枚举
     * @param employeeId
     * @return
     */
    public WeaResult<Boolean> checkRight(Long appId, OptType optType, Long employeeId, String tenantKey) {
        // Same unkeyed resolution as the other checkRight overloads, with the user and tenant
        // given explicitly.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.checkRight(appId, optType, employeeId, tenantKey);
    }

    /**
     * 根据ID获取应用信息
     *
     * @param id
     * @return
     */
    public WeaResult<AppEntity> info(Long id) {
        // The app id both keys the resolution and is the argument of the lookup.
        AppRest appRest = (AppRest) getRealRpcService(id);
        return appRest.info(id);
    }

    /**
     * 根据ID获取应用信息
     *
     * @param id
     * @return
     */
    public WeaResult<AppEntity> info(Long id, Long employeeId, String tenantKey) {
        AppRest appRest = (AppRest) getRealRpcService(id);
        return appRest.info(id, employeeId, tenantKey);
    }

    /**
     * 根据ID获取应用信息
     *
     * @param id
     * @return
     */
    public WeaResult<AppEntity> getDataById(Long id) {
        // Resolved with the same id key as info, so both reads go to the same target for a given
        // app.
        AppRest appRest = (AppRest) getRealRpcService(id);
        return appRest.getDataById(id);
    }

    /**
     * 同步应用已有数据视图查看权限
     *
     * @param appId
     * @param rightMap
     * @return
     */
    public WeaResult<Boolean> syncAppViewRight(Long appId, Map<String, Object> rightMap) {
        // Keyed by appId; rightMap is not inspected here and is forwarded unchanged.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.syncAppViewRight(appId, rightMap);
    }

    /**
     * 全量同步应用已有数据视图查看权限
     *
     * @param appId
     * @param rightMap
     * @return
     */
    public WeaResult<Boolean> fullSyncAppViewRight(Long appId, Map<String, Object> rightMap) {
        // Same resolution as syncAppViewRight; only the remote method differs.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.fullSyncAppViewRight(appId, rightMap);
    }

    /**
     * 更新应用最新修改信息
     *
     * @param appId
     * @return
     */
    public WeaResult<Boolean> updateAppLastModifyInfo(Long appId) {
        // Keyed by the app whose modify info is updated; the overload with userId and tenantKey
        // resolves the same way.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.updateAppLastModifyInfo(appId);
    }

    /**
     * 更新应用最新修改信息
     *
     * @param appId
     * @return
     */
    public WeaResult<Boolean> updateAppLastModifyInfo(Long appId, Long userId, String tenantKey) {
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.updateAppLastModifyInfo(appId, userId, tenantKey);
    }

    /**
     * 创建默认的菜单
     *
     * @param appId
     * @return
     */
    public WeaResult<Boolean> createDefaultMenu(PageType pageType, Long appId, Long pageId, String name) {
        // Only appId keys the resolution; pageType, pageId and name are passed through.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.createDefaultMenu(pageType, appId, pageId, name);
    }

    /**
     * 根据id获取菜单
     *
     * @param menuId
     * @return
     */
    public WeaResult<AppMenuEntity> getMenuById(Long menuId) {
        // A menu id is not used as a key, so this resolves without an argument.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.getMenuById(menuId);
    }

    /**
     * 更新后台应用菜单权限
     * 
     * @param map
     * @return
     */
    public WeaResult<Boolean> updateAppMenuRights(Map<Long,List<DataRightVO>> map){
        // The map can cover several menus, so no single key is passed.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.updateAppMenuRights(map);
    }
    /**
     * @param pageIds
     * @param fromAppId
     * @param toAppId
     * @param userId
     * @return
     * @deprecated
     */
    @Deprecated
    public WeaResult<Boolean> pageTransferToApp(List<Long> pageIds, Long fromAppId, Long toAppId, Long userId, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 保存应用统计
     *
     * @param ebBusinessId
     * @param appStatisticsMap
     * @return
     */
    public WeaResult<Boolean> saveAppStatistics(String ebBusinessId, Map<String, Object> appStatisticsMap) {
        throw new NotImplementedException();
    }

    /**
     * 根据应用创建菜单
     *
     * @param entityJson
     * @param appId
     * @param terminalType
     * @param ebBusinessId
     * @return
     */
    public WeaResult<String> createRootMenu(String entityJson, Long appId, String terminalType, String ebBusinessId) {
        throw new NotImplementedException();
    }

    /**
     * 获取协作是否启动状态
     *
     * @param appId
     * @param tenantKey
     * @return true or false
     */
    public WeaResult<Boolean> getTeamworkStatus(Long appId, String tenantKey) {
        // Keyed by appId; tenantKey goes only to the remote call, as in getDocDirId and
        // updateAppTag below.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.getTeamworkStatus(appId, tenantKey);
    }

    /**
     * 获取应用文档目录id
     *
     * @param appId
     * @param tenantKey
     * @return 目录id
     */
    public WeaResult<Long> getDocDirId(Long appId, String tenantKey) {
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.getDocDirId(appId, tenantKey);
    }

    /**
     * 更新应用的自定义标识
     *
     * @param appId
     * @param tag   自定义的标识，用于之后的应用查找
     * @return true or false
     */
    public WeaResult<Boolean> updateAppTag(Long appId, String tag, String tenantKey) {
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.updateAppTag(appId, tag, tenantKey);
    }

    /**
     * 根据自定义的标识获取符合条件的应用id
     *
     * @return List<Long> 应用id列表
     */
    public WeaResult<List<Long>> getAppIdsByTag(String tag, String tenantKey) {
        // Tag lookup returns ids across apps, so there is no app key to resolve with.
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.getAppIdsByTag(tag, tenantKey);
    }

    /**
     * 根据自定义的标识获取符合条件的应用id
     *
     * @param tag
     * @return List<Long> 应用id列表
     */
    public WeaResult<List<Long>> getAppIdsByTag(String tag, String tenantKey, String ebBusinessId) {
        AppRest appRest = (AppRest) getRealRpcService();
        return appRest.getAppIdsByTag(tag, tenantKey, ebBusinessId);
    }

    /**
     * 获取或创建ecode id
     *
     * @param appId
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public WeaResult<Long> getOrCreateEcodeId(Long appId, Long employeeId, String tenantKey) {
        // Keyed by appId like the other ecode calls in this class.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.getOrCreateEcodeId(appId, employeeId, tenantKey);
    }

    /**
     * 获取或创建ecode id，并返回应用实体
     *
     * @param appId
     * @param employeeId
     * @param tenantKey
     * @return
     */

    public WeaResult<AppEntity> getOrCreateEcodeIdAndReturnApp(Long appId, Long employeeId, String tenantKey) {
        // As in getOrCreateEcodeId, this lookup is keyed by appId so it reaches the app's owner.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.getOrCreateEcodeIdAndReturnApp(appId, employeeId, tenantKey);
    }

    /**
     * 更新ecode对应版本
     *
     * @param appId
     * @param tenantKey
     * @return
     */
    public WeaResult<Boolean> updateEcodeVersion(Long appId, String tenantKey) {
        // Keyed by appId; tenantKey is forwarded.
        AppRest appRest = (AppRest) getRealRpcService(appId);
        return appRest.updateEcodeVersion(appId, tenantKey);
    }

    /**
     * Calls the injected appRest field directly rather than going through getRealRpcService;
     * pageNo and pageSize are passed unchanged, so their numbering base is whatever the remote
     * side expects.
     */
    public WeaResult<Pagination<AppEntity>> searchApp(int pageNo, int pageSize, String keyword, String tenantKey) {
        return appRest.searchApp(pageNo, pageSize, keyword, tenantKey);
    }

    /**
     * 根据类型获取与区域归属关系的设置列表
     *
     * @param type 类型
     * @return 设置列表
     */
    public WeaResult<List<AppUsageEntity>> getUsageSetting(ResourceType type, String tenantKey) {

        // Passes null explicitly as the key, unlike the no-argument calls above; how null is
        // treated is up to the base class.
        AppRest appRest = (AppRest) getRealRpcService(null);
        return appRest.getUsageSetting(type, tenantKey);

    }
}
