package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ThemeAppEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.designer.api.rest.dto.CustomSettingQueryDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.DatasetInfoDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.ExportDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.ImportDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutCopyDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutQueryDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutUpdateWithAIDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.TransferDto;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Main designer entry point; many overloads fall back to the current user and tenant when userId
 * or tenantKey is not passed.
 */
@Api("ebuilder设计器相关接口")
public interface PageLayoutRest {

    /**
     * 通过页面id，设备类型，获取页面布局数据
     * @param pageId pageId
     * @param terminalType 终端类型
     * @return 页面布局
     */
    WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType);

    /**
     * @param pageId pageId
     * @param terminalType 终端类型
     * @param containComps 是否包含组件数据
     * @return 页面布局
     */
    WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, boolean containComps);

    /**
     * 获取布局数据
     * @param params 参数
     * @return PageLayoutEntity 布局信息
     */
    WeaResult<PageLayoutEntity> getLayoutByPageId(PageLayoutQueryDto params);

    /**
     * @param pageId       查询对象的pageId
     * @param terminalType 终端类型
     * @param containComps 是否返回包含组件
     * @param userId       用户id
     * @param tenantKey    租户key
     * @return 页面布局
     */
    WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType, boolean containComps, Long userId, String tenantKey);

    /**
     * 查询layoutId
     * @param pageIds pageIds
     * @param tenantKey tenantKey
     * @return layoutIds
     */
    WeaResult<List<Long>> getLayoutIdByPageIds(List<Long> pageIds, String tenantKey);

    /**
     * 通过批次id查询日志列表
     * @param groupId 批次id
     * @return 响应播报
     */
    WeaResult<List<Map<String, Object>>> logListByGroupId(String groupId);

    /**
     * 通过页面对象初始化页面布局
     * @param page 页面
     * @return 响应播报
     */
    WeaResult<Boolean> initByPage(PageEntity page);

    /**
     * @param pageLayoutEntityList 页面布局列表
     * @param userId 用户id
     * @param tenantKey 租户id
     * @return 响应播报
     */
    WeaResult<Boolean> initByPage(List<PageLayoutEntity> pageLayoutEntityList, Long userId, String tenantKey);

    /**
     * 初始化
     * @param pageLayoutEntityList 页面布局列表
     * @param appId 应用id
     * @param userId 用户id
     * @param tenantKey 租户id
     * @return 响应播报
     */
    WeaResult<Boolean> initByPage(List<PageLayoutEntity> pageLayoutEntityList, Long appId, Long userId, String tenantKey);

    /**
     * 通过pageId查找页面扩展信息
     * @param pageId pageId
     * @return 页面信息
     */
    WeaResult<PageExtendedEntity> getPageExtendByPageId(Long pageId);

    /**
     * 还原页面
     * @param pageId pageId
     * @param preVersion preVersion
     * @return 响应播报
     */
    WeaResult<Boolean> revertPage(Long pageId, String preVersion);

    /**
     * 查询页面的布局列表
     * @param pageId pageId
     * @return 响应播报
     */
    WeaResult<List<PageLayoutEntity>> listLayoutByPageId(Long pageId);

    /**
     * 根据母板模板id查询母板模板使用的页面列表
     * @param masterId 母板模板id
     * @param appId 应用id
     * @param tenantKey 租户id
     * @return 页面列表
     */
    WeaResult<List<Map<String, Object>>> listByMasterTemplate(String masterId, Long appId, String tenantKey);

    /**
     * 根据页面id列表获取页面缩略图
     * @param pageIds pageIds
     * @return 页面列表和缩略图
     */
    WeaResult<List<ThumbnailVO>> listThumbnailByPageId(List<Long> pageIds);

    /**
     * 获取用户自定义配置
     * @param userId  用户id
     * @param terminalType 客户端类型
     * @param isEdit 是否为编辑态
     * @return 用户自定义配置
     */
    WeaResult<Map<String, Object>> getUserCustomSetting(Long userId, TerminalType terminalType, boolean isEdit);

    /**
     * 获取用户自定义配置
     * @param userId  用户id
     * @param terminalType 客户端类型
     * @param isEdit 是否为编辑态
     * @param tenantKey 租户id
     * @param appId 应用id
     * @return 用户自定义配置
     */
    WeaResult<Map<String, Object>> getUserCustomSetting(Long userId, TerminalType terminalType, boolean isEdit, String tenantKey, Long appId);

    /**
     * 获取用户自定义配置
     * @param params 参数
     * @return 用户自定义配置
     */
    WeaResult<Map<String, Object>> getUserCustomSetting(CustomSettingQueryDto params);

    /**
     * 获取主题配置数据
     * @param params 参数
     * @return 主题配置数据
     */
    WeaResult<Map<String, Object>> getPageThemeData(CustomSettingQueryDto params);

    /**
     * 保存自定义设置
     * @param pageId 页面id
     * @param compId 自定义组件id
     * @param customSettings 自定义设置
     * @param employeeId 人员id
     * @param tenantKey 租户key
     * @param visibleScope 可见范围
     * @return 保存状态
     */
    WeaResult<Boolean> saveComponentCustomConfig(Long pageId, String compId, String customSettings, Long employeeId, String tenantKey, VisibleScope visibleScope);

    /**
     * 获取自定义设置
     * @param pageId 页面id
     * @param compId 自定义组件id
     * @param employeeId 人员id
     * @param tenantKey 租户key
     * @param visibleScope 可见范围
     * @return 自定义配置
     */
    WeaResult<ComponentCustomEntity> getComponentCustomConfig(Long pageId, String compId, Long employeeId, String tenantKey, VisibleScope visibleScope);

    /**
     * @param refEntityId 关联主题id
     * @return 引用了当前主题的pageIds
     */
    WeaResult<List<Long>> getPageIdListByRefThemeId(String themeType, Long refEntityId, String tenantKey);

    /**
     * 导出系统组件
     * @param pageIds pageIds
     * @return 导出数据
     */
    WeaResult<Map<String, Object>> exportSystemPage(List<Long> pageIds);

    /**
     * 获取属于指定模块的页面id
     *
     * @param pageIds pageIds
     * @param belongModule belongModule
     * @return pageIds
     */
    WeaResult<List<Long>> listPageIdsByModule(List<Long> pageIds, BelongModule belongModule);

    /**
     * 创建页面布局
     * @param page page
     * @return PageLayoutEntity
     */
    WeaResult<PageLayoutEntity> create(PageLayoutEntity page);

    /**
     * 更新页面布局
     * @param pageId pageId
     * @param layoutData layoutData
     * @return 结果
     */
    WeaResult<Boolean> updateLayouts(Long pageId, List<PageLayoutEntity> layoutData);

    /**
     * 更新页面布局
     * @param updateDto 更新参数
     * @return 结果
     */
    WeaResult<Boolean> updateWithAI(PageLayoutUpdateWithAIDto updateDto);

    /**
     * 批量修改页面删除类型
     * 比如
     * 删除时修改为删除状态
     * 还原时修改为不删除状态
     * @param pageIds pageIds
     * @param deleteType deleteType
     * @return 结果
     */
    WeaResult<Boolean> changeDeleteTypeByPageIds(List<Long> pageIds, int deleteType);

    /**
     * 复制页面
     * @param sourcePageId sourcePageId
     * @param targetPageId targetPageId
     * @return 结果
     */
    WeaResult<Boolean> copyByPage(Long sourcePageId, Long targetPageId);

    /**
     * 复制页面
     * @param sourcePageId sourcePageId
     * @param targetPageId targetPageId
     * @param copyPage copyPage
     * @return 结果
     */
    WeaResult<Boolean> copyByPage(Long sourcePageId, Long targetPageId, boolean copyPage);

    /**
     * 复制页面
     * @param params params
     * @return 结果
     */
    WeaResult<Boolean> copyByPage(PageLayoutCopyDto params);

    /**
     * 批量更新布局或代码版本
     * @param ids ids
     * @param tenantKey tenantKey
     * @return 结果
     */
    WeaResult<Boolean> updatePageVersion(List<Long> ids, String tenantKey);

    /**
     * 更新母板页面版本
     * @param masterId masterId
     * @param ignorePageIds ignorePageIds
     * @param tenantKey tenantKey
     * @return 结果
     */
    WeaResult<Boolean> updatePageVersionByMasterIds(String masterId, Set<Long> ignorePageIds, String tenantKey);

    /**
     * 更新主题页面版本
     * @param themeType themeType
     * @param themeId themeId
     * @param tenantKey tenantKey
     * @return 结果
     */
    WeaResult<Boolean> updatePageVersionByThemeId(String themeType, Long themeId, String tenantKey);

    /**
     * 获取页面版本
     * @param pageId pageId
     * @param tenantKey tenantKey
     * @param isLog isLog
     * @return 结果
     */
    WeaResult<String> findPageVersion(Long pageId, String tenantKey, boolean isLog);

    /**
     * 获取发布状态
     * @param pageId pageId
     * @param tenantKey tenantKey
     * @return 发布状态
     */
    WeaResult<Boolean> getEntityState(Long pageId, String tenantKey);

    /**
     * 批量查询主键列表的快照信息
     * @param ids ids
     * @param appId appId
     * @param tenantKey tenantKey
     * @return 结果
     */
    WeaResult<List<Map<String,Object>>> getSnapInfo(List<Long> ids, Long appId, String tenantKey);

    /**
     * 根据pageId获取包含的终端类型
     * @param pageId pageId
     * @param tenantKey tenantKey
     * @return 结果
     */
    WeaResult<List<TerminalType>> getPageTerminalType(Long pageId, String tenantKey);

    /**
     * 根据布局id批量查询应用id
     * @param layoutIds layoutIds
     * @param tenantKey tenantKey
     * @return 布局id和应用id的映射
     */
    WeaResult<Map<Long, Long>> getAppIdByLayoutIds(List<Long> layoutIds, String tenantKey);

    /**
     * 导出数据
     * @param ids ids
     * @return 结果
     */
    WeaResult<Map<String, Object>> exportByPage(List<Long> ids);

    /**
     * 导出数据
     * @param params params
     * @return 结果
     */
    WeaResult<ExportDto> exportByPage(ExportDto params);

    /**
     * 导入数据
     * @param map map
     * @param compId compId
     * @param pageId pageId
     * @param tenantKey tenantKey
     * @return 结果
     */
    WeaResult<Boolean> importByPage(Map<String, Object> map, Map<Long, Long> compId, Map<String, String> pageId, String tenantKey);

    /**
     * 导入数据
     *
     * @param params params
     * @return 结果
     */
    WeaResult<Boolean> importByPage(ImportDto params);

    /**
     * 查询页面信息
     * @param ids ids
     * @return 结果
     */
    WeaResult<List<Map<String, Object>>> getPageInfo(List<Long> ids);

    /**
     * 转移源码壳
     * @param ids ids
     * @param fromAppid fromAppid
     * @param toAppid toAppid
     * @return 结果
     */
    @Deprecated
    WeaResult<Boolean> transferSourceCode(List<Long> ids, Long fromAppid, Long toAppid, String tenantKey, Long userId);

    /**
     * 页面转移
     * @param transferDto transferDto
     * @return 结果
     */
    WeaResult<Boolean> transferPage(TransferDto transferDto);

    /**
     * 获取页面对象
     * @param pageId pageId
     * @param compId compId
     * @param tenantKey tenantKey
     * @param userId userId
     * @param terminalType terminalType
     * @return 页面对象
     */
    PageLayoutEntity getLayoutByPageIdAndCompId(Long pageId, String compId, String tenantKey, Long userId, Integer terminalType);

    /**
     * 使用组件配置参数填充组件和组件外层属性
     * @param layoutComponentEntities layoutComponentEntities
     * @param belongModule belongModule
     * @param appid appid
     * @param tenantKey tenantKey
     * @return 组件对象
     */
    WeaResult<List<LayoutComponentEntity>> fillLayoutComponentProperty(List<LayoutComponentEntity> layoutComponentEntities, BelongModule belongModule, Long appid, String tenantKey);

    /**
     * 根据组件类型，从layout表中查询pageId
     * @param compType compType
     * @param tenantKey tenantKey
     * @return ids
     */
    WeaResult<List<Long>> listPageIdsByCompType(String compType, String tenantKey);

    /**
     * 登录页图片权限校验
     * @param tenantKey tenantKey
     * @return true：有权限 false：无权限
     */
    WeaResult<Boolean> checkLoginPageImgPermission(String tenantKey);

    /**
     * 登录页图片权限校验
     * @param tenantKey tenantKey
     * @param userId userId
     * @return true：有权限 false：无权限
     */
    WeaResult<Boolean> checkLoginPageImgPermission(String tenantKey, String userId);

    /**
     * 应用导入时初始化自定义属性
     * @param pageIds pageIds
     * @param appId appId
     * @param newTenantKey newTenantKey
     * @param forceInit forceInit
     * @return 结果
     */
    WeaResult<Boolean> initCompPropsByAppImport(List<Long> pageIds, Long appId, String newTenantKey, boolean forceInit);

    /**
     * 发布应用时初始化页面
     * @param pageIdsByApp pageIdsByApp
     * @return 结果
     */
    @Deprecated
    WeaResult<Boolean> initByPublishApp(Map<Long, List<Long>> pageIdsByApp, String tenantKey);

    /**
     * 更新主题应用
     * @param themeApp themeApp
     * @return 结果
     */
    WeaResult<Boolean> updateThemeApp(ThemeAppEntity themeApp);

    /**
     * 根据pageId获取包含的esb流程
     * @param pageId pageId
     * @param itemId itemId
     * @return 响应
     */
    WeaResult<List<Long>> getEsbFlowIds(Long pageId, Long itemId, String tenantKey);

    /**
     * type and businessSystemId narrow which dataset records are returned for the given id.
     */
    WeaResult<List<DatasetInfoDto>> listDatasetInfoById(Long id, Long type, Long businessSystemId, String tenantKey);
}
