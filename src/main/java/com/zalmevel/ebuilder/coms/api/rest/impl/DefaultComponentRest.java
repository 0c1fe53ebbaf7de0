/*
 * Supplies an implementation of ComponentRest in which no method reads its arguments or reaches
 * any data source. Most methods return a null WeaResult, and the two methods that return lists
 * directly return a null list. The three component, template and style count methods are the
 * exception and return WeaResult.success(0), and listStyleCategory returns a success wrapper with
 * null data. Callers that call getData() straight on a result, as ComponentCacheUtil does, get a
 * NullPointerException from the null wrappers and need their own guard.
 */
package com.zalmevel.ebuilder.coms.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.dto.ComponentSchemaDto;
import com.zalmevel.ebuilder.common.module.designer.entity.AiComponentTmplEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentConditionEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentStyleEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.StyleCategoryEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TemplateEntity;
import com.zalmevel.ebuilder.coms.api.rest.ComponentRest;
import com.zalmevel.form.dto.FormComponentDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ComponentRest 的默认空实现
 */
public class DefaultComponentRest implements ComponentRest {
    /**
     * 加载所有的元素
     *
     */
    @Override
    public WeaResult<List<ComponentEntity>> listAll() {
        // Returns a null wrapper rather than a success with an empty list; a caller chaining
        // getData(), as ComponentCacheUtil.getComponentList does, throws NullPointerException
        // before any dedup by type happens.
        return null;
    }



    @Override
    public WeaResult<List<FormComponentDto>> listAllFormComponent() {
        // ComponentCacheUtil.getFormComponentDtoList calls this and catches the resulting
        // Throwable from the null wrapper, so that method yields null.
        return null;
    }

    @Override
    public WeaResult<List<ComponentPluginPackage>> listAllPluginPackage() {
        // The null wrapper reaches ComponentCacheUtil.getComponentPluginPackageList, whose catch
        // turns it into a null package list.
        return null;
    }

    /**
     * 加载所有的元素
     *
     */
    @Override
    public WeaResult<List<ComponentEntity>> listAll(Long employeeId) {
        // The employee-scoped overload of listAll also ignores employeeId and gives a null
        // wrapper.
        return null;
    }
    /**
     * 加载自定义组件
     *
     */
    @Override
    public WeaResult<List<ComponentEntity>> listCustomComponent(BelongModule belongModule) {
        return null;
    }

    /**
     * 加载自定义组件
     *
     */
    @Override
    public WeaResult<List<ComponentEntity>> listCustomComponent(BelongModule belongModule, Long employeeId, String tenantKey) {
        // ComponentCacheUtil.getCustomComponentList(belongModule, employeeId, tenantKey) calls
        // this overload; its getData() call on the null wrapper throws and its catch returns null.
        return null;
    }

    /**
     * 加载自定义组件
     *
     */
    @Override
    public WeaResult<List<ComponentEntity>> listCustomComponent(Set<String> types, BelongModule belongModule, Long employeeId,
                                                                String tenantKey) {

        // This type-filtered overload is what ComponentCacheUtil calls through a proxy built per
        // appId, where types may be null; this body reads none of its arguments.
        return null;
    }

    @Override
    public WeaResult<List<ComponentEntity>> listByType(Set<String> types, Long employeeId) {

        return null;
    }

    /**
     * 获取关联了该数据集（数据源）的组件信息列表
     *
     */
    @Override
    public WeaResult<List<Map<String, Object>>> getComponentByDatasetId(Long datasetId) {
        return null;
    }

    /**
     * 获取关联了该数据集（数据源）的组件信息列表
     * key = datasetId , value = 组件信息
     * @param datasetIds 可多个
     */
    @Override
    public WeaResult<Map<String, Object>> getComponentByDatasetIds(List<Long> datasetIds) {
        // No map is built, so the per-datasetId keying in the comment above does not take place
        // here.
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> getComponentEventByPropValues(List<String> propValues) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> getComponentConfigById(String compId) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> getComponentConfigById(String compId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<ComponentStyleEntity>> listComponentStyle(Long[] styleIds, boolean isNoTenantPage, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<ComponentStyleEntity>> listAllSystemStyle() {
        // ComponentCacheUtil.getComponentStyleList wraps this call; the null wrapper ends in its
        // catch and gives a null style list.
        return null;
    }

    @Override
    public WeaResult<List<ComponentStyleEntity>> listComponentStyleByExport(Long[] styleIds) {
        return null;
    }

    @Override
    public WeaResult<List<ComponentStyleEntity>> listComponentStyleByUUIds(List<String> uuids, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<LayoutComponentEntity>> listByStyleId(String ebBusinessId, String styleId) {
        return null;
    }

    @Override
    public WeaResult<List<LayoutComponentEntity>> listByStyleId(String ebBusinessId, String styleId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> listByIds(String ebBusinessId, List<Long> layoutIds) {
        return null;
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> listByIds(String ebBusinessId, List<Long> layoutIds, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> batchCreateComponentStyles(List<ComponentStyleEntity> list) {
        // Batch creation stores nothing and reports neither true nor false, only a null wrapper.
        return null;
    }

    /**
     * 获取组件总数
     * @param belongModule 模块
     * @param tenantKey    租户
     */
    @Override
    public WeaResult<Integer> getCompCount(BelongModule belongModule, String tenantKey) {
        // Unlike most methods here, the count methods return a real success wrapper, so getData()
        // gives 0 without a null check on the wrapper, for any module or tenant, null included.
        return WeaResult.success(0);
    }

    @Override
    public WeaResult<Integer> getCompTmplCount(BelongModule moduleType, String tenantKey) {
        return WeaResult.success(0);
    }

    @Override
    public WeaResult<Integer> getCompStyleCount(BelongModule moduleType, String tenantKey) {
        return WeaResult.success(0);
    }

    @Override
    public WeaResult<List<StyleCategoryEntity>> listStyleCategory() {
        // A success wrapper with null data, not an empty list:
        // ComponentCacheUtil.getStyleCategoryList reads that null and returns null without logging
        // anything.
        return WeaResult.success(null);
    }

    @Override
    public WeaResult<Boolean> getEntityState(Long id) {
        return null;
    }

    @Override
    public WeaResult<ComponentConditionEntity> getComponentCondition(Long id) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Boolean>> getBusinessIdExistState(List<String> businessIds, String propKey) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Boolean>> getBusinessIdExistState(List<String> businessIds, String propKey, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Integer> getListCount(Long pageId, String compId, Long employeeId, String tenantKey) {
        // Unlike getCompCount, this count returns a null wrapper rather than success(0).
        return null;
    }

    @Override
    public List<LayoutComponentEntity> listComponentEntities(Long pageId, List<String> compId, Long employeeId, String tenantKey) {
        // Returns a bare null list, not a wrapper, so a caller iterating it needs its own null
        // check.
        return null;
    }

    @Override
    public List<ComponentCustomEntity> listLayoutComponentCustomByCompIds(Long pageId, List<String> compIds, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<LayoutComponentEntity> getComponentEntity(Long pageId, String compId, Long employeeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> listCustomCompIdsByTypes(Set<String> types, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Integer>> getCountByType(String type, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateCustomComponentECodeContentVersion(Long ecodeId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<Long>> exportCusComps(Set<String> types, BelongModule belongModule, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> exportCusCompsFiles(Set<String> types, BelongModule belongModule, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> importCustomComps(Long fieldId, BelongModule module, Long userId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List<ComponentSchemaDto>> listComponentSchema() {
        // listComponentSchema feeds ComponentCacheUtil.getComponentSchemaList, whose catch of
        // Throwable turns the null wrapper into a null schema list.
        return null;
    }

    @Override
    public WeaResult<TemplateEntity> getCompTemplateById(Long templateId, Long employeeId, String tenentKey) {
        // tenentKey goes unread here, as does every argument in this class.
        return null;
    }

    /**
     * @param id         AI组件配置id
     * @param employeeId 用户id
     * @param tenantKey  租户
     * @return AiComponentTmplEntity
     */
    @Override
    public WeaResult<AiComponentTmplEntity> getAIConfigTemplate(Long id, Long employeeId, String tenantKey) {
        return null;
    }

    /**
     * 获取AI组件配置配置模板列表
     *
     * @param ids           AI组件配置（支持多个）
     * @param employeeId    用户id
     * @param tenantKey     租户
     * @return List<AiComponentTmplEntity>
     */
    @Override
    public WeaResult<List<AiComponentTmplEntity>> getAIConfigTemplates(List<Long> ids, Long employeeId, String tenantKey) {
        // The multi-id variant of getAIConfigTemplate gives a null wrapper for any list of ids,
        // empty or null included.
        return null;
    }
}
