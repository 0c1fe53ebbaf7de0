package com.zalmevel.ebuilder.app.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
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

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;

/**
 * 应用数据获取接口
 */
@Api("应用服务-RPC接口")
public interface AppRest {
    /**
     * 获取应用列表
     *
     * @return 应用信息list
     */
    WeaResult<List<AppEntity>> list();

    /**
     * objId is an organization-level object id, distinct from the app id used elsewhere.
     */
    WeaResult<List<AppEntity>> listByOrgId(Long objId);

    /**
     * 获取所有应用信息的集合
     *
     * @return 应用信息（一般仅用在回显界面）
     */
    WeaResult<List<AppEntity>> listAll();

    /**
     * 获取所有应用信息的集合
     *
     * @return 应用信息（一般仅用在回显界面）
     */
    WeaResult<List<AppEntity>> listAll(String tenantKey);

    /**
     * 获取所有应用信息的集合
     *
     * @return 应用信息（一般仅用在回显界面）
     */
    WeaResult<List<AppEntity>> listAll(String tenantKey, String loginId);

    /**
     * 获取所有应用信息的集合
     *
     * @return 应用信息（一般仅用在回显界面）
     */
    WeaResult<List<AppEntity>> listAll(String tenantKey, String loginId, String appName, int deleteType, Long objId);

    /**
     * 获取所有应用信息的集合
     *
     * @return 应用信息（一般仅用在回显界面）
     */
    WeaResult<List<AppEntity>> listAll(String tenantKey, String loginId, String appName, int deleteType, Long objId, AppType appType);

    /**
     * 获取所有的id列表
     */
    WeaResult<List<Long>> listAllIds(Long userId, String tenantKey);

    /**
     * 获取应用id列表
     */
    WeaResult<List<Long>> listIds(String name, Long userId, String tenantKey);

    /**
     * 根据应用id集合获取应用信息
     *
     * @param appIdsList 应用id集合
     * @return 应用信息
     */
    WeaResult<List<AppEntity>> listByIds(List<Long> appIdsList);

    /**
     * Overload that also filters by deleteType and evaluates visibility for the given userId.
     */
    WeaResult<List<AppEntity>> listByIds(List<Long> appIdsList, Long deleteType, String userId);

    /**
     * Name lookup without a tenant argument; the tenant-aware overload below takes it explicitly.
     */
    WeaResult<List<AppEntity>> listByName(String name);

    /**
     * appName is the search text; tenantKey scopes the lookup.
     */
    WeaResult<List<AppEntity>> listByName(String appName, String tenantKey);

    /**
     * 获取所有已有引用的appName集合
     *
     * @return appName集合
     */
    WeaResult<List<Map<String, Object>>> listWithPublish();

    /**
     * Overloads narrow the same result by tenant and then by user.
     */
    WeaResult<List<Map<String, Object>>> listWithPublish(String tenantKey);

    /**
     * userId here is a string, unlike the Long userId used by most methods in this interface.
     */
    WeaResult<List<Map<String, Object>>> listWithPublish(String tenantKey, String userId);

    /**
     * 获取所有已有引用的appName集合
     *
     * @return appName集合
     */
    @Deprecated
    WeaResult<List<Map<String, Object>>> listByRefThemeId(Long themeId);

    /**
     * 获取所有已有引用的appName集合
     *
     * @return appName集合
     */
    WeaResult<List<Map<String, Object>>> listByRefThemeId(String tenantKey, Long themeId);

    /**
     * 获取appId与name的map映射
     *
     * @param appIdsList 应用Id列表
     * @return appId与name映射
     */
    WeaResult<Map<Long, String>> getAppName(List<Long> appIdsList, Long userId, String tenantKey);

    /**
     * @param id 应用信息id
     * @return ES呈现删除标志
     */
    WeaResult<Integer> getDeleteTypeById(Long id, String tenantKey);

    /**
     * 校验应用权限
     *
     * @param objId   应用所绑定的菜单id
     * @return 校验结果
     */
    WeaResult<Boolean> checkRight(Long objId);
    /**
     * Without userId and tenantKey the check has no explicit user or tenant; the four-argument
     * overload supplies them.
     */
    WeaResult<Boolean> checkRight(Long objId, OptType optType);

    /**
     * 校验应用权限
     *
     * @param objId  应用所绑定的页面id
     * @param optType 操作类型
     * @return 校验结果
     */
    WeaResult<Boolean> checkRight(Long objId, OptType optType, Long userId, String tenantKey);

    /**
     * Edit permission is asked per appId, while checkRight takes a menu or page objId.
     */
    WeaResult<Boolean> checkEditRight(Long appId, Long userId, String tenantKey);

    /**
     * 获取app信息
     *
     * @param id 应用信息id
     * @return 应用信息
     */
    WeaResult<AppEntity> info(Long id);

    /**
     * Overload taking the user and tenant explicitly instead of leaving them implicit.
     */
    WeaResult<AppEntity> info(Long id, Long userId, String tenantKey);

    /**
     * Separate from info; kept as its own entry point with the same id argument.
     */
    WeaResult<AppEntity> getDataById(Long id);


    /**
     * 同步新增用户查看权限
     *
     * @param objId          菜单id
     * @param operateResults 查看权限
     * @return true/false
     */
    WeaResult<Boolean> syncAppViewRight(Long objId, Map<String, Object> operateResults);

    /**
     * 全量同步资源权限
     * @param objId          菜单id
     * @param operateResults 查看权限
     * @return true/false
     */
    WeaResult<Boolean> fullSyncAppViewRight(Long objId, Map<String, Object> operateResults);

    /**
     * 更新应用最后编辑时间与编辑人
     *
     * @param appId 应用Id
     * @return 结果
     */
    WeaResult<Boolean> updateAppLastModifyInfo(Long appId);

    /**
     * Same operation as the single-argument form, with the id, editor and tenant passed
     * explicitly.
     */
    WeaResult<Boolean> updateAppLastModifyInfo(Long oppId, Long userId, String tenantKey);

    /**
     * 创建默认菜单
     *
     * @param appId 应用Id
     * @return 是否成功
     */
    WeaResult<Boolean> createDefaultMenu(PageType pageType, Long appId, Long userId, String tenantKey);

    /**
     * 获取应用菜单对象
     */
    WeaResult<AppMenuEntity> getMenuById(Long objId);

    /**
     * 更新应用菜单权限
     */
    WeaResult<Boolean> updateAppMenuRights(Map<Long, List<DataRightVO>> menuRights);

    /**
     * 获取应用下所有子菜单（包含本身以及子菜单）
     * @param objId 菜单id
     */
    WeaResult<List<Long>> searchAppMenuListChild(Long objId, String navigationId, String userId, String tenantKey);

    /**
     * 页面在不同应用间的转移
     *
     * @param pageIdsList 页面Id列表
     * @param deleteType  页面新应用Id
     * @return 是否成功
     */
    WeaResult<Boolean> pageTransferToApp(List<Long> pageIdsList, Long deleteType, Long appId, Long userId, String tenantKey);

    /**
     * 记录访问数据，主要用于历史和访问次数
     */
    WeaResult<Boolean> saveAppStatistics(String tenantKey, Map<String, Object> params);

    /**
     * 创建应用根菜单
     *
     * @param appId appId
     * @return 菜单id
     */
    WeaResult<String> createRootMenu(String menuName, Long appId, String userId, String tenantKey);

    /**
     * 获取应用是否开启协同空间
     *
     * @param appId 应用id
     * @return 是否开启协同空间
     */
    WeaResult<Boolean> getTeamworkStatus(Long appId, String tenantKey);

    /**
     * 获取应用的默认目录id
     *
     * @param appId 应用id
     * @return 目录id
     */
    WeaResult<Long> getDocDirId(Long appId, String tenantKey);

    /**
     * 更新应用标签
     *
     * @param appId 应用id
     * @param tag 应用标签,多个标签用；分割
     * @param version 版本
     */
    WeaResult<Boolean> updateAppTag(Long appId, String tag, String version);

    /**
     * 根据应用标签获取应用id
     *
     * @param tag 应用标签
     * @param version 版本
     * @return 应用id集合
     */
    WeaResult<List<Long>> getAppIdsByTag(String tag, String version);

    /**
     * 根据应用标签和用户获取应用id
     *
     * @param tag 应用标签
     * @param version 版本
     * @param userId 用户id
     * @return 应用id集合
     */
    @Deprecated
    WeaResult<List<Long>> getAppIdsByTag(String tag, String version, String userId);

    /**
     * 根据应用标签获取应用信息
     *
     * @param tag 应用标签
     * @param version 版本
     * @return 应用信息集合
     */
    WeaResult<List<AppEntity>> getAppsByTag(String tag, String version, boolean appNameOnly);

    /**
     * 获取ecodeId，如果不存在，则创建ecodeId，同时保存应用信息
     */
    WeaResult<Long> getOrCreateEcodeId(Long appId, Long userId, String tenantKey);

    /**
     * 获取ecodeId，如果不存在，则创建ecodeId，同时保存应用信息
     */
    WeaResult<AppEntity> getOrCreateEcodeIdAndReturnApp(Long appId, Long userId, String tenantKey);

    /**
     * 更新ecode版本号
     */
    WeaResult<Boolean> updateEcodeVersion(Long appId, String vesion);

    /**
     * 获取所有未与管理关联的应用
     * @param tenantKey 租户识别
     */
    WeaResult<List<AppEntity>> listWithManageDetach(String tenantKey);

    /**
     * 根据关键字搜索应用
     */
    WeaResult<Pagination<AppEntity>> searchApp(int index, int size, String keyword, String tenantKey);

    /**
     * 开启、关闭应用只读模式
     */
    WeaResult<Boolean> toggleReadonly(Long appId, boolean isReadonly, String tenantKey);

    /**
     * 获取应用水印
     */
    WeaResult<AppWatermarkEntity> getWatermark(Long appId, String userId, String tenantKey);

    /**
     * 权限变化，更新应用的启用禁用状态
     * @param dto 参数
     */
    WeaResult<Boolean> updatePublishEnabled(PublishEnabledDto dto);

    /**
     * 获取资源授权数据，适用于所有应用
     */
    WeaResult<List<AppUsageEntity>> getUsageSetting(ResourceType resourceType, String tenantKey);

    /**
     * 更新应用停用启用状态
     * @param appId
     * @param enabled
     */
    WeaResult<Boolean> updatePublishEnabled(Long appId, int enabled, Long userId, String tenantKey);

    /***
     * 获取应用相关家族树数据（根据id和userId判断是否可以查看相关应用）
     * @param id
     * @param userId
     */
    WeaResult<List<String>> getFamily(Long id, Long userId, String tenantKey);

    /***
     * 获取应用相关家族树数据（根据ids和userId判断是否可以查看相关应用）
     * @param ids
     * @param userId
     */
    WeaResult<Map<String, List<String>>> getFamilys(List<Long> ids, Long userId, String tenantKey);

}
