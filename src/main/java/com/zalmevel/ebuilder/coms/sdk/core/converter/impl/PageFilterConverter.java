/*
 * Converts the page filter's tree into the output's condition tree. It first copies the page-level
 * filterIsNull flag onto the tree. When the page filter overrides, it also clears the request's
 * own filter tree so that later converters which read it skip it.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter.impl;

import com.zalmevel.ebuilder.coms.sdk.core.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.converter.ConverterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.PageFilter;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import org.springframework.stereotype.Service;

/**
 * 根据筛选条件（页面筛选）
 */
@Service
public class PageFilterConverter implements ConditionConverter {

    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        PageFilter pageFilter = input.getPageFilter();
        // This runs before the null check, so a dataset is required even when there is no page
        // filter.
        String datasetGroupId = input.getDataset().getGroupId();
        if (pageFilter == null || pageFilter.getFilter() == null) {
            return;
        }

        //设置filterisnull
        pageFilter.getFilter().setFilterIsNull(pageFilter.getFilterIsNull());
        boolean overrideFilter = pageFilter.isOverrideFilter();
        if (overrideFilter) {
            input.setFilterTree(null);
        }
        FilterTree filterTree = pageFilter.getFilter();
        // The tree is passed to getAndDeduplicatePlaceholder, together with the input's
        // placeholder field names, only for the "sqlNew" group.
        if ("sqlNew".equals(datasetGroupId)) {
            FilterTree.getAndDeduplicatePlaceholder(input.getPlaceholderFieldNames(), filterTree);
        }
        ConditionTreeDto conditionTreeDto = ConverterUtil.toConditionTreeDto(input.getDataset(), filterTree);
        output.setConditionTreeDto(conditionTreeDto);
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
