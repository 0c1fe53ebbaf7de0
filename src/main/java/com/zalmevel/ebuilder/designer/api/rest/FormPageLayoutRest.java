package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.designer.api.rest.dto.InitByPageDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.UpdateConfigDto;

import java.util.List;

/**
 * @description 表单页面布局接口
 */
public interface FormPageLayoutRest {

    /**
     * 查询布局数据
     * @param pageId 页面id
     * @return 布局数据
     */
    WeaResult<List<PageLayoutEntity>> getLayoutByPageId(Long pageId);

    /**
     * 查询表单可用布局
     * @param pageId 页面id
     * @param tableGroupId 表单建构配置数据id
     * @param tenantKey 租户id
     * @return 布局列表
     */
    WeaResult<List<PageLayoutEntity>> getLayoutByPageId(Long pageId, Long tableGroupId, String tenantKey);

    /**
     * Returns a single layout for one terminal type, while the other getLayoutByPageId overloads
     * here return every layout of the page.
     */
    WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType);

    /**
     * Looks a component up by id alone; the overloads below narrow the lookup with page, layout
     * and tenant.
     */
    WeaResult<LayoutComponentEntity> getComponentById(String id);

    /**
     * @description 通过组件id获取组件信息
     * @param pageId 页面id
     * @param id 组件id
     * @return 组件信息
     */
    WeaResult<LayoutComponentEntity> getComponentById(Long pageId, String id);

    /**
     * @description 通过组件id获取组件信息
     * @param id 组件id
     * @param pageId 页面id
     * @param layoutId 布局id
     * @param tenantKey 租户id
     * @return 组件信息
     */
    WeaResult<LayoutComponentEntity> getComponentById(Long pageId, String id, Long layoutId, String tenantKey);

    /**
     * 初始化
     * @param pageLayoutEntity 页面布局信息
     * @return 布局信息
     */
    WeaResult<PageLayoutEntity> initByPage(PageLayoutEntity pageLayoutEntity);

    /**
     * 初始化
     * @param pageLayoutEntities 页面布局信息
     * @return 布局信息
     */
    WeaResult<List<PageLayoutEntity>> initByPage(List<PageLayoutEntity> pageLayoutEntities);

    /**
     * 初始化
     * @param initByPageDto dto
     * @return 布局信息
     */
    WeaResult<List<PageLayoutEntity>> initByPage(InitByPageDto initByPageDto);

    /**
     * oldTenantKey names the tenant the layouts were read from, so updates can follow a tenant
     * change.
     */
    WeaResult<Boolean> updateLayouts(Long formId, List<PageLayoutEntity> pageLayoutList, Long appId, String oldTenantKey);

    /**
     * config replaces the component's whole stored configuration; updateConfigByKey changes a
     * single key instead.
     */
    WeaResult<Boolean> updateConfig(Long pageId, String compId, String config);

    /**
     * 更新布局和组件基础配置
     * @param pageId 页面id
     * @param compId 组件id
     * @param config 配置参数
     * @param tableGroupId 表单建构配置数据id
     * @param oldTenantKey 原租户key
     * @return 结果
     */
    WeaResult<Boolean> updateConfig(Long pageId, String compId, String config, Long tableGroupId, String oldTenantKey);

    /**
     * 更新布局和组件基础配置
     * @param updateConfigDto Dto
     * @return 结果
     */
    WeaResult<Boolean> updateConfig(UpdateConfigDto updateConfigDto);

    /**
     * 更新布局和组件基础配置
     * @param updateConfigDto updateConfigDto
     * @return 结果
     */
    WeaResult<Boolean> updateAppDataTableConfig(UpdateConfigDto updateConfigDto);

    /**
     * Changes one configuration entry identified by key, leaving the component's other settings as
     * they are.
     */
    WeaResult<Boolean> updateConfigByKey(Long pageId, String compId, String key, String value);

    /**
     * 更新布局和组件基础配置
     * @param pageId 页面id
     * @param compId 组件id
     * @param key key
     * @param value 参数值
     * @param tableGroupId 表单建构配置数据id
     * @param oldTenantKey 原租户key
     * @return 结果
     */
    WeaResult<Boolean> updateConfigByKey(Long pageId, String compId, String key, String value, Long tableGroupId, String oldTenantKey);

    /**
     * 复制
     * @param sourcePageId sourcePageId
     * @param targetPageId targetPageId
     * @return 结果
     */
    WeaResult<Boolean> copyByPage(Long sourcePageId, Long targetPageId);

    /**
     * 删除
     * @param pageIds pageId
     * @return 结果
     */
    WeaResult<Boolean> deleteByPageId(Long pageIds);

    /**
     * 表单转移
     * @param transferDto transferDto
     * @return 结果
     */
    WeaResult<Boolean> transferFormToOtherApp(TransferDto transferDto);

    /**
     * 表单转移
     * @param transferDto transferDto
     * @param transferType transferType
     * @return 结果
     */
    @Deprecated
    WeaResult<Boolean> transferFormToOtherApp(TransferDto transferDto, String transferType);
}
