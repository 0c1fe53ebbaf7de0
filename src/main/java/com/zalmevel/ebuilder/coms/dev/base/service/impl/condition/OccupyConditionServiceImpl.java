/*
 * Builds the search form and the default filter values for a resource-occupation component by
 * preparing the component config and handing it to ListConditionService. The config comes either
 * from the inherited getComponentConfig or from the caller, and it is changed in place. For the
 * resource filter, getOccupyResourceDatasetId first reads the dataset's fields through
 * DataSetServiceProxy and may point the "dataset" entry at the form that the resource field
 * references. handleGroupCustom then rewrites group-node filter entries before the delegate runs.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl.condition;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dto.SearchConditionDto;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.ListConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.OccupyConditionService;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 资源占用-查询条件实现
 *
 */
@Service
public class OccupyConditionServiceImpl extends BaseServiceImpl implements OccupyConditionService {
    /**
     * Delegate that does the actual condition building and default-value calculation; this class
     * only reshapes the config it receives.
     */
    @Autowired
    private ListConditionService ebuilderConditionService;


    @Override
    public WeaSearchCondition getOccupySearchCondition(Long pageId, String compId, TerminalType terminalType) {
        // Loads the stored config for the page and component, then reuses the overload that takes
        // a config map.
        Map<String, Object> config = getComponentConfig(pageId, compId);
        return getOccupySearchCondition(pageId, config, terminalType);
    }

    @Override
    public WeaSearchCondition getOccupySearchCondition(Long pageId, Map<String, Object> config, TerminalType terminalType) {
        // 当数据源为表单时 需要将表单id赋值给dataset  给匹配器组装匹配字段提供支持
        Map<String, Object> dataset = getOccupyResourceDatasetId(config);
        // The returned map is the same object that was read from config "dataset", possibly
        // rewritten in place, so this put keeps the key pointing at it.
        config.put("dataset", dataset);

        if (config.get("resourceFilter") instanceof Map) {
            Map<String, Object> resourceFilter = (Map) config.get("resourceFilter");
            // Forces commonSearchType "0" on the resource filter; a missing or non-Map
            // resourceFilter is left alone.
            resourceFilter.put("commonSearchType", "0");
        }

        // 处理分组条件
        handleGroupCustom(config, "resourceFilter");

        SearchConditionDto searchConditionDto = new SearchConditionDto();
        // Sets forceToAdvance to false for the resource search condition.
        searchConditionDto.setForceToAdvance(false);
        searchConditionDto.setConfig(config);
        searchConditionDto.setPageId(pageId);
        searchConditionDto.setTerminalType(terminalType);
        // Tells the delegate which config key holds the filter tree, here the resource filter
        // rather than the table's "filter".
        searchConditionDto.setFiltersName("resourceFilter");
        return ebuilderConditionService.getTableSearchCondition(searchConditionDto);
    }

    @Override
    public Map<String, Object> previewOccupyFilterDefault(Map<String, Object> config, boolean resourceFilter) {
        // Defaults to the table's advanced-search config; only the resource-filter path also
        // rewrites the dataset.
        String filtersName = "filter";

        if (resourceFilter) {
            filtersName = "resourceFilter";
            // 当数据源为表单时 需要将表单id赋值给dataset  给匹配器组装匹配字段提供支持
            Map<String, Object> dataset = getOccupyResourceDatasetId(config);
            config.put("dataset", dataset);
        }

        // Returns an empty map when the chosen filter is absent or not a Map, so handleGroupCustom
        // and the delegate never see it.
        if (!(config.get(filtersName) instanceof Map)) {
            return new HashMap<>();
        }
        // 处理分组条件
        handleGroupCustom(config, filtersName);
        return getTableFilterDefaultValue(config, filtersName);
    }

    /**
     * 获取表格配置高级搜索默认值
     *
     * @param config      配置
     * @param filtersName 搜索变量名
     *                    filter：表格高级搜索配置
     *                    resourceFilter：资源占用过滤器
     * @return Map 默认值
     */
    public Map<String, Object> getTableFilterDefaultValue(Map<String, Object> config, String filtersName) {
        // Only config and filter name are set; page id and terminal type stay unset for
        // default-value lookup.
        SearchConditionDto searchConditionDto = new SearchConditionDto();

        searchConditionDto.setConfig(config);
        searchConditionDto.setFiltersName(filtersName);
        return ebuilderConditionService.getTableFilterDefaultValue(searchConditionDto);
    }

    @Override
    public Map<String, Object> getOccupyFilterDefault(Long pageId, String compId, boolean resourceFilter) {
        Map<String, Object> config = getComponentConfig(pageId, compId);
        return previewOccupyFilterDefault(config, resourceFilter);
    }

    /**
     * 条件树有分组节点 设置filed类型为分组节点的Id
     *
     * @param config      配置
     * @param filtersName 搜索变量名
     *                    filter：表格高级搜索配置
     *                    resourceFilter：资源占用过滤器
     */
    private void handleGroupCustom(Map<String, Object> config, String filtersName) {
        // A missing filter is treated as an empty map, so the loop below does nothing.
        Map<String, Object> filter = Optional.ofNullable((Map<String, Object>) config.get(filtersName)).orElse(new HashMap<>());
        List<Map<String, Object>> commonFilters = filter.containsKey("commonFilters") ? (List<Map<String, Object>>) filter.get("commonFilters") : new ArrayList<>();

        for (Map<String, Object> commonFilter : commonFilters) {
            String filterId = Util.null2String(commonFilter.get("id"));
            String componentKey = Util.null2String(commonFilter.get("componentKey"));
            String fieldId = Util.null2String(commonFilter.get("fieldId"));

            // An entry is a group node when fieldId is "-1" or componentKey equals "GroupCustom"
            // ignoring case.
            boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);
            if (isGroupCustom) {
                // Adds the prefix only once: id "abc" becomes "GroupCustom_abc", while
                // "GroupCustom_abc" is kept; the check is contains, not startsWith.
                filterId = filterId.contains("GroupCustom_") ? filterId : "GroupCustom_" + filterId;

                // fieldId is replaced for both filter kinds, but id is rewritten only for the
                // resource filter.
                commonFilter.put("fieldId", filterId);
                if ("resourceFilter".equals(filtersName)) {
                    commonFilter.put("id", filterId);
                }
            }
        }
    }

    /**
     * Requires config "dataset" to be a map whose "type" names a SourceType constant; otherwise
     * valueOf throws IllegalArgumentException.
     */
    private Map<String, Object> getOccupyResourceDatasetId(Map<String, Object> config) {
        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
        String datasetId = Util.null2String(dataset.get("id"));
        String groupId = Util.null2String(dataset.get("groupId"));
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));

        // 获取数据集的字段信息
        List<Map<String, Object>> fields = new ArrayList<>();

        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(datasetId);
        fieldQuery.setGroupId(groupId);
        fieldQuery.setSourceType(sourceType);
        fieldQuery.setFilter(false);
        fieldQuery.setEnableMerge(false);
        fieldQuery.setDetailGroup(true);
        fieldQuery.setNeedChild(false);
        fieldQuery.setFormatType("1");// 1代表分组多层结构
        List<Map<String, Object>> objFields = DataSetServiceProxy.get().getFields(fieldQuery);

        // Only the first returned group's "fields" are searched; an empty response leaves the list
        // empty.
        if (Util.isNotEmpty(objFields)) {
            fields = (List<Map<String, Object>>) objFields.get(0).get("fields");
        }

        // 获取资源字段  解析占用资源工作流详情表单id
        String resourceFieldId = Util.null2String(config.get("resourceField"));
        // With no field matching config "resourceField", an empty map is used, so compType is null
        // and the branch below is entered.
        Map<String, Object> resourceField = fields.stream().filter(field -> resourceFieldId.equals(Util.null2String(field.get("id")))).findFirst().orElse(new HashMap<>(1));
        String refObjId = Util.null2String(resourceField.get("refObjId"));

        Object resourceFieldConfig = resourceField.get("config");
        // Skips the rewrite only for a RelateBrowser field whose config is a Map and whose
        // ebuilderRelateBrowser is not "true"; that dataset is returned unchanged.
        if (!"RelateBrowser".equals(resourceField.get("compType")) ||
                !(resourceFieldConfig instanceof Map) ||
                "true".equals(Util.null2String(((Map<String, Object>) resourceFieldConfig).get("ebuilderRelateBrowser")))) {
            // 获取占用资源工作流表单
            Map<String, Object> fieldConfig = (Map<String, Object>) resourceFieldConfig;
            // When the field carries no refObjId, falls back to config.browserType.sformId, and
            // throws a BusinessException if that is empty too.
            if (Util.isEmpty(refObjId)) {
                // 编辑时查询出的字段未关联对象
                if (resourceField.get("config") instanceof Map && fieldConfig.get("browserType") instanceof Map) {
                    Map<String, Object> browserType = (Map<String, Object>) fieldConfig.get("browserType");
                    refObjId = Util.null2String(browserType.get("sformId"));
                }

                if (Util.isEmpty(refObjId)) {
                    throw new BusinessException(SystemEnv.getHtmlLabelName(201132L, "资源字段未关联有效表单"));
                }
            }

            // Matches "Ebuilder" ignoring case on either the field or its config; only then is the
            // dataset switched to a LOGIC form source keyed by refObjId.
            if ("Ebuilder".equalsIgnoreCase(Util.null2String(resourceField.get("type"))) || "Ebuilder".equalsIgnoreCase(Util.null2String(fieldConfig.get("type")))) {
                // 浏览框数据源强制修改为表单数据源
                dataset.put("groupId", "weaver-ebuilder-form-service");
                dataset.put("type", "LOGIC");
                dataset.put("id", refObjId);
                dataset.put("module", "ebuilder");
                dataset.put("appId", fieldConfig.get("appId"));
            }
        }
        // Returns the same map that was read from config, mutated or not.
        return dataset;
    }
}
