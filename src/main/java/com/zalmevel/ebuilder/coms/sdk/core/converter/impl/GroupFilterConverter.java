/*
 * Converts the group filter into the output's group condition while leaving the main condition
 * tree in place. It then clears the group filter from the input so the filter is handled only
 * once.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter.impl;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.converter.ConverterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import org.springframework.stereotype.Service;

/**
 * 根据分组的筛选条件
 */
@Service
public class GroupFilterConverter implements ConditionConverter {


    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        FilterTree groupFilterTree = input.getGroupFilter();
        if (groupFilterTree == null || groupFilterTree.isEmpty()) {
            return;
        }
        if(DataConditionFilterType.condition == DataConditionFilterType.resolve(groupFilterTree.getType())){
            ConditionTreeDto conditionTreeDto = groupFilterTree.toConditionTreeDto(input.getDataset());
            // The group condition is merged with whatever condition tree an earlier converter
            // already put on the output, so the result depends on which converters ran before this
            // one.
            ConditionTreeDto mergedCondition = ConverterUtil.mergeConditionTreeToMainDto(conditionTreeDto, output.getConditionTreeDto());
            output.setGroupConditionDto(mergedCondition);
        }else{
            // This branch builds a SQL where string from the map form of input.getFilterTree(). It
            // wraps that string in a tree of type all that carries only the string.
            String sqlWhere = QueryFilterBiz.buildSqlWhereParams(JSONUtil.convertBeanToMap(input.getFilterTree()));
            ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
            conditionTreeDto.setFilterConditionType(DataConditionFilterType.all.getType());
            conditionTreeDto.setConditionStr(sqlWhere);
            output.setGroupConditionDto(conditionTreeDto);
        }
        input.setGroupFilter(null);
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
