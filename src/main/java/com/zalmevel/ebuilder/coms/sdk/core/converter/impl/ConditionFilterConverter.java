/*
 * Turns the request's own filter tree into the output's condition tree. A condition-type tree is
 * converted against the dataset, and a tree of any other type is handed to SqlFilterUtil as a SQL
 * filter.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter.impl;

import com.zalmevel.ebuilder.coms.sdk.core.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.converter.SqlFilterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import org.springframework.stereotype.Service;

/**
 * 根据筛选条件
 */
@Service
public class ConditionFilterConverter implements ConditionConverter {

    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        FilterTree filterTree = input.getFilterTree();
        // This line runs before the null check, so the input must carry a dataset even when there
        // is no filter tree.
        String datasetGroupId = input.getDataset().getGroupId();
        if (filterTree != null) {
            if (DataConditionFilterType.condition == DataConditionFilterType.resolve(filterTree.getType())) {
                // A converter that later reads input.getFilterTree() sees null and skips the tree;
                // the SQL branch below does not clear it.
                input.setFilterTree(null);
                if("sqlNew".equals(datasetGroupId)){
                    FilterTree.getAndDeduplicatePlaceholder(input.getPlaceholderFieldNames(), filterTree);
                }
                ConditionTreeDto conditionTreeDto = filterTree.toConditionTreeDto(input.getDataset());
                output.setConditionTreeDto(conditionTreeDto);
            } else {
                //sql语句
                ConditionTreeDto conditionTreeDto = SqlFilterUtil.sqlFilterToConditionTreeDto(filterTree);
                output.setConditionTreeDto(conditionTreeDto);
            }
        }
    }

    @Override
    public int getOrder() {
        // Returns the largest int, the far end from SearchConverter's Integer.MIN_VALUE. Several
        // converters call setConditionTreeDto, so whichever of them runs later replaces the
        // earlier value.
        return Integer.MAX_VALUE;
    }
}
