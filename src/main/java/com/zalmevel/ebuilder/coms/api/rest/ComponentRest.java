package com.zalmevel.ebuilder.coms.api.rest;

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
import com.zalmevel.form.dto.FormComponentDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 构建中心全部组件接口
 *
 */
public interface ComponentRest {
    /**
     * 获取所有组件
     *
     * @return 所有的组件
     */
    WeaResult<List<ComponentEntity>> listAll();

    /**
     * 获取所有组件插件包
     *
     * @return 所有的组件插件包
     */
    WeaResult<List<ComponentPluginPackage>> listAllPluginPackage();

    /**
     * 获取所有表单组件
     */
    WeaResult<List<FormComponentDto>> listAllFormComponent();

    /**
     * 获取指定分类下的组件
     *
     * @param categoryId 分类ID
     * @return 指定分类下的组件
     */
    WeaResult<List<ComponentEntity>> listAll(Long categoryId);

    /**
     * 获取指定所属模块的自定义组件
     *
     * @param belongModule 所属模块
     * @return 指定所属模块的自定义组件
     */
    WeaResult<List<ComponentEntity>> listCustomComponent(BelongModule belongModule);

    /**
     * 获取指定所属模块、所属ID、所属Key的自定义组件
     *
     * @param belongModule 所属模块
     * @param belongId 所属ID：指定模块中的业务ID
     * @param belongKey 所属Key：指定模块中的业务key
     * @return 指定所属模块的自定义组件
     */
    WeaResult<List<ComponentEntity>> listCustomComponent(BelongModule belongModule, Long belongId, String belongKey);

    /**
     * 获取指定所属模块的自定义组件
     *
     * @param compTypes 指定类型的自定义组件
     * @param belongModule 所属模块
     * @param belongId 所属ID：指定模块中的业务ID
     * @param belongKey 所属Key：指定模块中的业务key
     * @return 指定所属模块的自定义组件
     */
    WeaResult<List<ComponentEntity>> listCustomComponent(Set<String> compTypes, BelongModule belongModule, Long belongId, String belongKey);

    /**
     * 根据组件类型获取组件
     * @param compTypes 组件类型
     * @param belongId 所属ID：指定模块中的业务ID
     * @return 返回组件实体
     */
    WeaResult<List<ComponentEntity>> listByType(Set<String> compTypes, Long belongId);

    /**
     * 通过数据集ID查询组件配置
     * @param datasetId 数据集ID
     * @return 返回组件配置
     */
    WeaResult<List<Map<String, Object>>> getComponentByDatasetId(Long datasetId);

    /**
     * 通过多个数据集ID，获取绑定的组件配置
     * @param datasetIds 数据集ID集合
     */
    WeaResult<Map<String, Object>> getComponentByDatasetIds(List<Long> datasetIds);

    /**
     * 通过条件查询组件事件
     * @param propValues 条件
     */
    WeaResult<Map<String, Object>> getComponentEventByPropValues(List<String> propValues);
    /**
     * 获取组件配置
     * @param compId 组件ID
     * @return 返回组件配置
     */
    WeaResult<Map<String, Object>> getComponentConfigById(String compId);

    /**
     * 获取组件配置
     * @param compId 组件ID
     * @param diffBaseId 差量基线ID
     * @return 返回组件配置
     */
    WeaResult<Map<String, Object>> getComponentConfigById(String compId, String diffBaseId);

    /**
     * 获取全部样式
     * @param fields 返回字段
     * @param isPublic 是否全局
     * @return 返回样式集合
     */
    WeaResult<List<ComponentStyleEntity>> listComponentStyle(Long[] fields, boolean isPublic, String scope);

    /**
     * 获取所有系统样式
     * @return 样式集合
     */
    WeaResult<List<ComponentStyleEntity>> listAllSystemStyle();

    /**
     * 获取全部样式
     * @param fields 返回字段
     * @return 返回样式集合
     */
    WeaResult<List<ComponentStyleEntity>> listComponentStyleByExport(Long[] fields);

    /**
     * 根据uuid列表查询组件样式
     * @param uuids UUID列表
     * @return 组件样式
     */
    WeaResult<List<ComponentStyleEntity>> listComponentStyleByUUIds(List<String> uuids, String scope);

    /**
     * 通过样式ID查询引用的组件
     * @param styleId 样式唯一ID
     * @param keyword 搜索参数
     */
    WeaResult<List<LayoutComponentEntity>> listByStyleId(String styleId, String keyword);

    /**
     * 通过样式ID查询引用的组件
     * @param styleId 样式唯一ID
     * @param keyword 搜索参数
     */
    WeaResult<List<LayoutComponentEntity>> listByStyleId(String styleId, String keyword, String scope);

    /**
     * 通过ID查询组件布局信息
     * @param type 指定类型
     * @param ids 搜索ID，列表
     */
    WeaResult<List<PageLayoutEntity>> listByIds(String type, List<Long> ids);

    /**
     * 通过ID查询组件布局信息
     * @param type 指定类型
     * @param ids 搜索ID，列表
     */
    WeaResult<List<PageLayoutEntity>> listByIds(String type, List<Long> ids, String scope);

    /**
     * 批量新增组件样式
     */
    WeaResult<Boolean> batchCreateComponentStyles(List<ComponentStyleEntity> list);

    /**
     * 获取组件实体状态
     * @param id
     * @return boolean
     */
    WeaResult<Boolean> getEntityState(Long id);
    /**
     * 获取组件配置信息
     * @param uuid
     * @return 组件配置信息
     */
    WeaResult<ComponentConditionEntity> getComponentCondition(Long uuid);


    /**
     * 获取组件个数
     * @param belongModule 所属模块
     * @param belongKey 所属Key
     * @return 组件个数
     */
    WeaResult<Integer> getCompCount(BelongModule belongModule,String belongKey);


    /**
     * 获取组件模板个数
     * @param belongModule 所属模块
     * @param belongKey 所属Key
     * @return 组件模板个数
     */
    WeaResult<Integer> getCompTmplCount(BelongModule belongModule,String belongKey);

    /**
     * 获取组件样式个数
     * @param belongModule 所属模块
     * @param belongKey 所属Key
     * @return 组件样式个数
     */
    WeaResult<Integer> getCompStyleCount(BelongModule belongModule,String belongKey);

    /**
     * 获取样式分类列表
     */
    WeaResult<List<StyleCategoryEntity>> listStyleCategory();

    /**
     * 组件ID是否存在
     *
     * @param businessIds 组件ID列表
     * @param businessType 组件类型
     * @return 组件ID存在性
     */
    WeaResult<Map<String, Boolean>> getBusinessIdExistState(List<String> businessIds, String businessType);

    /**
     * 组件ID是否存在
     *
     * @param businessIds 组件ID列表
     * @param businessType 组件类型
     * @param belongId 所属ID
     * @param belongCode 所属CODE
     * @return 组件ID存在性
     */
    WeaResult<Map<String, Boolean>> getBusinessIdExistState(List<String> businessIds, String businessType, Long belongId, String belongCode);

    /**
     * 获取门户页面列表数量
     */
    WeaResult<Integer> getListCount(Long portalId, String pageUuid, Long portalVersion, String belongKey);

    /**
     * 获取组件列表
     *
     * @param portalId 门户ID
     * @param pageUuids 页面UUID
     * @param portalVersion 门户版本
     * @return 组件列表
     */
    List<LayoutComponentEntity> listComponentEntities(Long portalId, List<String> pageUuids, Long portalVersion, String belongKey);


    /**
     * 通过compIds(pageLogicId)和版本查询对应的列表
     */
    List<ComponentCustomEntity> listLayoutComponentCustomByCompIds(Long tabId, List<String> compIds, Long version, String belongKey);

    /**
     * 获取组件实例
     *
     * @param portalId 门户ID
     * @param compId 组件ID
     * @param portalVersion 门户版本
     * @param belongKey 所属业务
     * @return 组件实例
     */
    WeaResult<LayoutComponentEntity> getComponentEntity(Long portalId, String compId, Long portalVersion, String belongKey);

    /**
     * 根据类型批量查询自定义组件id
     */
    WeaResult<List<Long>> listCustomCompIdsByTypes(Set<String> collect,String belongkey);

    /**
     * 根据compId查版本。
     */
    WeaResult<List<Integer>> getCountByType(String compId,String belongkey);

    /**
     * 更新ComponentCustom配置的版本
     */
    WeaResult<Boolean> updateCustomComponentECodeContentVersion(Long id, String version);

    /**
     * 导出自定义组件ID的方法
     */
    WeaResult<List<Long>> exportCusComps(Set<String> compTypes, BelongModule belongModule, Long belongId, String belongKey);

    /**
     * 导出自定义组件的文件
     */
    WeaResult<Map<String, Object>> exportCusCompsFiles(Set<String> compTypes, BelongModule belongModule, Long belongId, String belongKey);

    /**
     * Imports custom components by the given id into the target module, belong id and belong key;
     * the result map carries the import outcome.
     */
    WeaResult<Map<String, Object>> importCustomComps(Long id, BelongModule belongModule, Long belongId, String belongKey);

    /**
     * Returns the schema description of every registered component type.
     */
    WeaResult<List<ComponentSchemaDto>> listComponentSchema();

    /**
     * Looks up one component template by id, restricted to the given belong id and belong key.
     */
    WeaResult<TemplateEntity> getCompTemplateById(Long templateId, Long belongId, String belongKey);


    /**
     * Looks up one AI configuration template by id, restricted to the given belong id and belong
     * key.
     */
    WeaResult<AiComponentTmplEntity> getAIConfigTemplate(Long id, Long belongId, String belongKey);


    /**
     * Batch form of the single AI template lookup; each id is resolved under the same belong id
     * and belong key.
     */
    WeaResult<List<AiComponentTmplEntity>> getAIConfigTemplates(List<Long> ids, Long belongId, String belongKey);
}
