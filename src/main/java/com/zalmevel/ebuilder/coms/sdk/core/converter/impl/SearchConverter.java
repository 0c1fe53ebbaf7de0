/*
 * Builds one filter tree from the request's filter-list filters and stores its conversion as the
 * output's condition tree. The filters are grouped by type. Each of the three groups read here
 * loads its layout components for the current tenant, derives a classification from them and
 * merges the resulting tree into the running one. Types other than these three are not read.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.converter.FilterListUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 根据筛选条件（筛选列表的筛选）
 */
@Service
public class SearchConverter implements ConditionConverter {
    private static final Logger log = LoggerFactory.getLogger(SearchConverter.class);

    @Autowired
    private LayoutComponentDao layoutComponentDao;

    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        
        FilterTree conditionFilter = new FilterTree();
        String datasetId = input.getDataset().getId();
        String datasetGroupId = input.getDataset().getGroupId();
        String dataGroupMemoTime = input.getDataset().getDataGroupMemoTime();
        // Every dataset read, including getType().name(), happens before the empty check, so the
        // dataset and its type must be non-null whenever this converter runs.
        String type = input.getDataset().getType().name();
        String currentTenantKey = TenantContext.getCurrentTenantKey();
        List<FilterListFilter> filterListFilters = input.getFilterListFilters();

        if (Util.isEmpty(filterListFilters)) {
            return;
        }
        //分组
        Map<String, List<FilterListFilter>> allFilters = FilterListUtil.groupByFilterType(filterListFilters);
        //筛选组件的筛选项
        List<FilterListFilter> filterList = allFilters.get("filter");
        if (Util.isNotEmpty(filterList)) {
            // Component ids come from each filter's conditionComId and go to the DAO as they are,
            // repeats included.
            List<LayoutComponentEntity> components = getComponents(filterList.stream().map(FilterListFilter::getConditionComId).collect(Collectors.toList()), currentTenantKey);
            Map<String, Map<String, FilterTree>> classification = FilterListUtil.getClassificationFilterByComponents(components);
            // Only this group keys filters by the unique dataset key built from type, group id, id
            // and memo time; the two table groups below use the bare dataset id.
            conditionFilter = conditionFilter.merge(FilterListUtil.getFilterTreeFromFilterListCondition(FilterListUtil.getUniqueDatasetKey(type, datasetGroupId, datasetId, dataGroupMemoTime), filterList, classification));
        }
        //普通表格的筛选项
        List<FilterListFilter> tableFilter = allFilters.get("tableFilter");
        if (Util.isNotEmpty(tableFilter)) {
            List<LayoutComponentEntity> components = getComponents(tableFilter.stream().map(FilterListFilter::getConditionComId).collect(Collectors.toList()), currentTenantKey);
            Map<String, Map<String, FilterTree>> classification = FilterListUtil.getAdvancedSearchGroupCustomFilterByComponents(components, "");
            conditionFilter = conditionFilter.merge(FilterListUtil.getFilterTreeFromFilterListCondition(datasetId, tableFilter, classification));
        }
        //分类表格的筛选项
        List<FilterListFilter> tableGroupFilter = allFilters.get("tableGroupFilter");
        if (Util.isNotEmpty(tableGroupFilter)) {
            List<LayoutComponentEntity> components = getComponents(tableGroupFilter.stream().map(FilterListFilter::getConditionComId).collect(Collectors.toList()), currentTenantKey);
            // Ordinary tables pass "" and grouped tables pass "group" to the same classification
            // helper, and that argument is the only difference between the two blocks.
            Map<String, Map<String, FilterTree>> classification = FilterListUtil.getAdvancedSearchGroupCustomFilterByComponents(components, "group");
            conditionFilter = conditionFilter.merge(FilterListUtil.getFilterTreeFromFilterListCondition(datasetId, tableGroupFilter, classification));
        }
        if("sqlNew".equals(datasetGroupId)){
            FilterTree.getAndDeduplicatePlaceholder(input.getPlaceholderFieldNames(), conditionFilter);
        }
        // If the input held only filters of other types, conditionFilter is still the fresh empty
        // tree, and its conversion still replaces the output's condition tree.
        ConditionTreeDto conditionTreeDto = conditionFilter.toConditionTreeDto(input.getDataset());
        output.setConditionTreeDto(conditionTreeDto);
    }

    @Override
    public int getOrder() {
        // Returns the smallest int, the far end from ConditionFilterConverter's Integer.MAX_VALUE.
        return Integer.MIN_VALUE;
    }

    private List<LayoutComponentEntity> getComponents(List<String> compIds, String tenantKey) {
        // A null or empty id list yields an empty list without a call to the DAO.
        if (compIds == null || compIds.size() == 0) {
            return new ArrayList<>();
        }
        return layoutComponentDao.getComponentByIds(compIds, tenantKey);
    }
}
