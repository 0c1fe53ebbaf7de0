/*
 * Converts the group filter into the output's groupConditionDto, a slot separate from the main
 * conditionTreeDto. A condition-type group filter is converted against the dataset and merged with
 * whatever conditionTreeDto the output already holds. The result therefore depends on converters
 * that ran earlier. Any other type is rendered to a SQL where string and wrapped in a
 * ConditionTreeDto of filter type "all". After either branch, the group filter is removed from the
 * input.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.impl;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.ConverterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import org.springframework.stereotype.Service;

/**
 * 查询快照-组查询过滤器转换
 *
 */
@Service
public class GroupFilterConverter implements ConditionConverter {
    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        FilterTree groupFilter = input.getGroupFilter();
        // Returning early here skips the removal, so an empty group filter stays on the input.
        if (groupFilter == null || groupFilter.isEmpty()) {
            return;
        }

        if (DataConditionFilterType.condition == DataConditionFilterType.resolve(groupFilter.getType())) {
            // 条件型-合并到主dto中
            ConditionTreeDto conditionTreeDto = groupFilter.toConditionTreeDto(input.getDataset());
            // The main condition is read from the output, not from the input, so it reflects only
            // earlier converters' results.
            ConditionTreeDto mergedCondition = ConverterUtil.mergeConditionTreeToMainDto(conditionTreeDto, output.getConditionTreeDto());
            output.setGroupConditionDto(mergedCondition);
        } else {
            // sql型-sql条件加到所有条件里
            String sqlWhere = QueryFilterBiz.buildSqlWhereParams(JSONUtil.convertBeanToMap(groupFilter));
            ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
            conditionTreeDto.setFilterConditionType(DataConditionFilterType.all.getType());
            // The SQL text is carried as a plain condition string instead of as a tree of
            // conditions.
            conditionTreeDto.setConditionStr(sqlWhere);
            output.setGroupConditionDto(conditionTreeDto);
        }

        // 合并到dataset的条件dto中了，需要删除掉，不向下传递
        input.setGroupFilter(null);
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
