/*
 * Builds one combined FilterTree from the search inputs and stores it as the output's
 * ConditionTreeDto. Without filter-list filters, only the field filter is applied. Otherwise,
 * filter-list conditions are merged first, then SQL placeholders are deduplicated and field
 * filters are merged. Leaves of type pluginAdvice are each tagged with a random UUID key and
 * handed to every advice in order. The returned trees are matched back by key and copied onto the
 * original leaves. Each phase is timed on the input's stopwatch. Its order value is
 * Integer.MIN_VALUE.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.ComponentFactory;
import com.zalmevel.ebuilder.coms.sdk.core.advice.FilterTreeConvertAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto.FilterListParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.FieldFilterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.FilterListUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.util.FilterTreeWalker;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 查询快照-搜索转换
 *
 */
@Service
public class SearchConverter implements ConditionConverter {
    private static final Logger log = LoggerFactory.getLogger(SearchConverter.class);

    /**
     * ignoreError lets the property copy in feedbackPluginAdviceFilters skip properties that fail
     * instead of aborting.
     */
    private static final CopyOptions copyOptions = CopyOptions.create().ignoreError();

    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        // merge is assigned back each time, so the tree starts empty and accumulates each source.
        FilterTree conditionFilter = new FilterTree();
        Dataset dataset = input.getDataset();
        String currentTenantKey = input.getTenantKey();
        NestedStopWatch stopWatch = input.getStopWatch();
        List<FilterListFilter> filterListFilters = input.getFilterListFilters();
        Map<String, String> fieldFilter = input.getFieldFilter();

        // 1.条件型组件搜索
        if (Util.isEmpty(filterListFilters)) {
            // On this path there is no placeholder deduplication and no plugin advice. If the
            // field filter is also empty, the output is left unchanged.
            if (Util.isNotEmpty(fieldFilter)) {
                // 字段筛选，参数传进来条件型
                conditionFilter = conditionFilter.merge(FieldFilterUtil.toFilterTree(input.getDataset(), fieldFilter));

                output.setConditionTreeDto(conditionFilter.toConditionTreeDto(input.getDataset()));
            }
            return;
        }

        // 2.数据模型 - 平台标准组件搜索
        // 筛选组件/高级搜索筛选条件处理
        NestedStopWatch.start(stopWatch, "筛选组件、高级搜索筛选条件处理");
        // All filter-list inputs (component, tenant, employee, page, search conditions, remote
        // invocation) go into one builder call, timed as its own stopwatch section.
        conditionFilter =
                conditionFilter.merge(FilterListUtil.filterListToFilterTree(FilterListParamsDto.builder().compId(input.getCompId()).currentTenantKey(currentTenantKey)
                        .employeeId(input.getEmployeeId()).dataset(dataset).fieldFilter(fieldFilter).filterListFilters(filterListFilters)
                        .searchConditions(input.getSearchConditions()).pageId(input.getPageId()).remoteInvocation(input.getRemoteInvocation())
                        .stopWatch(stopWatch).build()));
        NestedStopWatch.stop(stopWatch);

        // The same "sqlNew" group or "sql" type test as the other converters decides whether
        // placeholders are deduplicated.
        if ("sqlNew".equals(dataset.getGroupId()) || "sql".equals(dataset.getDatasetType())) {
            // 处理sql占位符时 同字段的值在数据源的几个地方被使用,获取去重后的元素
            FilterTree.getAndDeduplicatePlaceholder(input.getPlaceholderFieldNames(), conditionFilter);
        }

        // 字段过滤
        if (fieldFilter != null) {
            // 字段筛选，参数传进来条件型
            conditionFilter = conditionFilter.merge(FieldFilterUtil.toFilterTree(input.getDataset(), fieldFilter));
        }

        // 插件条件转换
        NestedStopWatch.start(stopWatch, "插件条件转换");
        // This call also writes a fresh key into each pluginAdvice leaf, which the feedback step
        // relies on.
        List<FilterTree> filterTrees = getPluginAdviceFilters(conditionFilter);
        // When there are no pluginAdvice leaves, the advice lookup is skipped entirely.
        if (filterTrees.size() > 0) {
            List<FilterTree> newFilterTrees = new ArrayList<>();
            List<FilterTreeConvertAdvice> orderedAdviceList =
                    ComponentFactory.getOrderedAdviceList(input.getConfig().getType(), FilterTreeConvertAdvice.class, input.getComponentPluginPackage());
            for (FilterTreeConvertAdvice filterTreeConvertAdvice : orderedAdviceList) {
                // Every advice gets the same leaf list, and its results are appended in advice
                // order. A null result adds nothing.
                List<FilterTree> advice = filterTreeConvertAdvice.advice(input.getConfig(), filterTrees);
                if (advice != null) {
                    newFilterTrees.addAll(advice);
                }
            }
            // Returned trees replace leaf content by matching keys, so an advice must keep the key
            // of each leaf it converts.
            feedbackPluginAdviceFilters(newFilterTrees, conditionFilter);
        }
        NestedStopWatch.stop(stopWatch);

        // The combined tree, after any plugin rewrites, becomes the output's condition,
        // overwriting any earlier value.
        ConditionTreeDto conditionTreeDto = conditionFilter.toConditionTreeDto(input.getDataset());
        output.setConditionTreeDto(conditionTreeDto);
    }

    /**
     * 获取插件条件转换筛选条件
     *
     * @param conditionFilter 筛选条件
     * @return 插件条件转换筛选条件
     */
    private static List<FilterTree> getPluginAdviceFilters(FilterTree conditionFilter) {
        // The walker visits only leaves. Each pluginAdvice leaf is collected by reference, so
        // changes made to it show in the main tree.
        List<FilterTree> filterTrees = new ArrayList<>();
        FilterTreeWalker.walk(conditionFilter, new FilterTreeWalker.FilterTreeVisitor() {
            @Override
            public void visitLeaf(FilterTree filterTree) {
                if (DataConditionFilterType.resolve(filterTree.getType()) == DataConditionFilterType.pluginAdvice) {
                    // 设置唯一key
                    filterTree.setKey(UUID.randomUUID().toString());
                    filterTrees.add(filterTree);
                }
            }
        });
        return filterTrees;
    }

    /**
     * 转化回写
     *
     * @param feedBackFilters 条件转化集合
     * @param filter          已有的筛选条件
     */
    private static void feedbackPluginAdviceFilters(List<FilterTree> feedBackFilters, FilterTree filter) {
        // If two returned trees share a key, the first one is kept.
        Map<String, FilterTree> keyMap = feedBackFilters.stream().collect(Collectors.toMap(FilterTree::getKey, Function.identity(), (a, b) -> a));
        FilterTreeWalker.walk(filter, new FilterTreeWalker.FilterTreeVisitor() {
            @Override
            public void visitLeaf(FilterTree filterTree) {
                if (DataConditionFilterType.resolve(filterTree.getType()) == DataConditionFilterType.pluginAdvice) {
                    // 按唯一key取回转换后的条件
                    FilterTree newFilter = keyMap.get(filterTree.getKey());
                    if (newFilter != null) {
                        // All properties of the returned tree, including its type, are copied onto
                        // the leaf in place. For example, a leaf keyed "k1" takes on the content
                        // of the returned tree keyed "k1". A leaf with no match stays of type
                        // pluginAdvice.
                        BeanUtil.copyProperties(newFilter, filterTree, copyOptions);
                    }
                }
            }
        });
    }

    @Override
    public int getOrder() {
        // This order value is the smallest int, the opposite end from ConditionFilterConverter's
        // Integer.MAX_VALUE.
        return Integer.MIN_VALUE;
    }
}
