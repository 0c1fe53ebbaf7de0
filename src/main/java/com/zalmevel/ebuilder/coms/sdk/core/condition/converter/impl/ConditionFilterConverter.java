/*
 * Turns the request's filter tree into the ConditionTreeDto placed on the output, handling
 * condition-type trees and SQL-type trees differently. A condition-type tree is taken off the
 * input, has its SQL placeholders deduplicated when the dataset is SQL-based, and is converted
 * against the dataset. Any other type goes through SqlFilterUtil. Its order value is the largest
 * int, the opposite end from SearchConverter's Integer.MIN_VALUE.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.impl;

import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.SqlFilterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import org.springframework.stereotype.Service;

/**
 * 查询快照-过滤器转换
 *
 */
@Service
public class ConditionFilterConverter implements ConditionConverter {
    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        FilterTree filterTree = input.getFilterTree();
        // The dataset is read before the filter tree is checked, so input.getDataset() must be
        // non-null even when there is no tree.
        String datasetGroupId = input.getDataset().getGroupId();
        String datasetType = input.getDataset().getDatasetType();

        // With no filter tree, nothing is written to the output.
        if (filterTree != null) {
            // 条件型
            if (DataConditionFilterType.condition == DataConditionFilterType.resolve(filterTree.getType())) {
                // 传的filterTree为条件型的，转为查询转换的ConditionTreeDto
                input.setFilterTree(null);
                // The input's filter tree was just cleared, but the local reference still holds
                // it. Datasets in group "sqlNew" or of type "sql" deduplicate placeholder field
                // names before conversion.
                if ("sqlNew".equals(datasetGroupId) || "sql".equals(datasetType)) {
                    FilterTree.getAndDeduplicatePlaceholder(input.getPlaceholderFieldNames(), filterTree);
                }

                ConditionTreeDto conditionTreeDto = filterTree.toConditionTreeDto(input.getDataset());
                // This replaces any ConditionTreeDto already set on the output.
                output.setConditionTreeDto(conditionTreeDto);
            } else {
                // sql型-sql条件加到所有条件里
                ConditionTreeDto conditionTreeDto = SqlFilterUtil.sqlFilterToConditionTreeDto(filterTree);
                // Same output slot as the condition branch, so either branch overwrites an earlier
                // value.
                output.setConditionTreeDto(conditionTreeDto);
            }
        }
    }

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }
}
