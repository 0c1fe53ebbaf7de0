/*
 * Appends one field condition to a query and returns the result. addFieldCondition copies the
 * query through JSON, builds a leaf with constructConditionTreeDto, and merges it using
 * combineConditions, which places the old tree and the leaf under a new parent node.
 */
package com.zalmevel.ebuilder.coms.dev.stepbar.utils;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;

import java.util.Arrays;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CommonViewHelper {

    /**
     * 为查询对象添加新的查询条件
     */

    public QueryDto addFieldCondition(QueryDto sourceQueryDto, Map<String, Object> fieldInfo, String compareType,String conditionValue) {
        // The JSON round trip produces the QueryDto that is modified and returned, leaving
        // sourceQueryDto as it was passed in.
        QueryDto queryDto = JSONUtil.parse(JSONUtil.stringify(sourceQueryDto), QueryDto.class);
        // An empty value adds nothing, except with isNull, which needs no value; a null
        // compareType throws here.
        if(Util.isNotEmpty(conditionValue) || compareType.equals("isNull")){
            ConditionTreeDto currentConditionTreeDto = queryDto.getConditionTrees();
            ConditionTreeDto conditionTreeDto = constructConditionTreeDto(fieldInfo,compareType,conditionValue);
            ConditionTreeDto combinedConditionTreeDto = combineConditions(currentConditionTreeDto,conditionTreeDto);
            queryDto.setConditionTrees(combinedConditionTreeDto);
        }
        return queryDto;
    }


    /**
     * 组装特定查询对象，查询条件为字段对应的值
     */
    public ConditionTreeDto constructConditionTreeDto(Map<String, Object> primaryField, String compareType, String conditionValue){
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        conditionTreeDto.setIsParent(false);
        conditionTreeDto.setRelationship("1");
        // The field name fills both conditionId and fieldName.
        conditionTreeDto.setKey(Util.null2String(primaryField.get("id")));
        conditionTreeDto.setConditionId(Util.null2String(primaryField.get("name")));
        conditionTreeDto.setObjId(Util.null2String(primaryField.get("objId")));
        conditionTreeDto.setFieldName(Util.null2String(primaryField.get("name")));
        conditionTreeDto.setConditionType("String");
        conditionTreeDto.setCompareType(compareType);
        conditionTreeDto.setConditionValue(conditionValue);
        conditionTreeDto.setMainField(true);
        return conditionTreeDto;
    }

    /**
     * 组装条件对象，全都是必要条件
     */
    public ConditionTreeDto combineConditions(ConditionTreeDto current, ConditionTreeDto added) {
        //当前未传递查询对象或查询条件为空  表示该对象只有当前查询的条件
        ConditionTreeDto combined = new ConditionTreeDto();
        // A tree with no conditionId and no conditionList counts as empty, so the leaf is returned
        // alone.
        if(Util.isEmpty(current) || (current.getConditionId()==null && current.getConditionList() == null)){
            combined = added;
        }else{
            combined.setIsParent(true);
            combined.setRelationship("1");
            // Each call nests one level deeper instead of flattening into a single list.
            combined.setConditionList(Arrays.asList(current, added));
        }
        return combined;
    }

}
