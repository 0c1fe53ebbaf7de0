/*
 * Converts the page filter's tree into the output's ConditionTreeDto. Before converting, the page
 * filter's filterIsNull flag is copied onto its tree. If override is requested, the input's own
 * filter tree is dropped. Placeholder names are deduplicated when the dataset is SQL-based.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.impl;

import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.ConverterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.PageFilter;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import org.springframework.stereotype.Service;

/**
 * 查询快照-分页过滤器转换
 *
 */
@Service
public class PageFilterConverter implements ConditionConverter {
    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        PageFilter pageFilter = input.getPageFilter();
        // The dataset is dereferenced before the page filter is checked, so it must be present
        // even when there is no page filter.
        String datasetGroupId = input.getDataset().getGroupId();
        String datasetType = input.getDataset().getDatasetType();

        // 传filter过来的，转为查询转换的ConditionTreeDto
        if (pageFilter == null || pageFilter.getFilter() == null) {
            return;
        }

        // The flag is copied onto the tree so that the conversion below sees it.
        pageFilter.getFilter().setFilterIsNull(pageFilter.getFilterIsNull());
        boolean overrideFilter = pageFilter.isOverrideFilter();
        // When override is set, the input's filter tree is cleared and only the page filter
        // remains on the input for later steps.
        if (overrideFilter) {
            // 覆盖已有的条件
            input.setFilterTree(null);
        }

        FilterTree filterTree = pageFilter.getFilter();
        if ("sqlNew".equals(datasetGroupId) || "sql".equals(datasetType)) {
            FilterTree.getAndDeduplicatePlaceholder(input.getPlaceholderFieldNames(), filterTree);
        }
        // ConverterUtil is used for the conversion, not the tree's own toConditionTreeDto.
        ConditionTreeDto conditionTreeDto = ConverterUtil.toConditionTreeDto(input.getDataset(), filterTree);
        // This overwrites any conditionTreeDto already set on the output.
        output.setConditionTreeDto(conditionTreeDto);
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
