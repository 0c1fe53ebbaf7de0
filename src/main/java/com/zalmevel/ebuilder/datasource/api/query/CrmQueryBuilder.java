/*
 * Turns a JSON query description into a QueryDto for a grouped statistics query. build reads the
 * group id as the module. It turns the dimension fields into group fields and the measure fields
 * into stat fields, and adds an order field for any ASC or DESC orderType on either. It then hands
 * the filter array to conditions. conditions flattens each filter into ConditionDto entries, then
 * merges entries that share a groupId into one entry whose value joins theirs with commas. The
 * operator translation comes from the static conditionMap inherited from BaseQueryBuilder; no
 * instance state is kept.
 */
package com.zalmevel.ebuilder.datasource.api.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.query.constant.QueryConstant;
import com.zalmevel.ebuilder.datasource.api.query.dto.crm.ConditionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.crm.GroupFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.crm.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.crm.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.crm.StatFieldDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CrmQueryBuilder extends BaseQueryBuilder {

    public static QueryDto build(JSONObject param) {
        QueryDto queryDto = new QueryDto();
        // Each call gets a fresh generated id; data scope, row count of 10 and type "group" are
        // fixed defaults.
        queryDto.setId(String.valueOf(IdGenerator.generate()));
        queryDto.setDataScope("employee");
        queryDto.setRowsNumber(10);
        queryDto.setModule(param.getString(QueryConstant.groupIdName));
        queryDto.setType("group");
        // A missing dimensionFields array is skipped, leaving no group fields.
        JSONArray groupFields = param.getJSONArray(QueryConstant.dimensionFieldsName);
        if (groupFields != null) {
            int groupSize = groupFields.size();
            for (int i = 0; i < groupSize; i++) {
                JSONObject groupField = groupFields.getJSONObject(i);
                String fieldId = groupField.getString("fieldName");
                String fieldType = groupField.getString("fieldType");
                String orderType = groupField.getString("orderType");
                // The last argument is the 1-based position of the dimension, so the first
                // dimension gets 1.
                queryDto.appendGroupField(new GroupFieldDto(fieldId, fieldType, "x", i+1));
                // The order type is matched case-insensitively against ASC and DESC and stored
                // lower-cased; any other value, including "DEFAULT", adds no order field.
                if (orderType != null && (QueryConstant.orderAsc.equalsIgnoreCase(orderType)  || QueryConstant.orderDesc.equalsIgnoreCase(orderType))) {
                    // Dimension order fields pass null where measure order fields pass the
                    // aggregator.
                    queryDto.appendOrderField(new OrderFieldDto(fieldId, null, orderType.toLowerCase()));
                }
            }
        }
        // Measures are read the same way as dimensions; a missing measureFields array yields no
        // stat fields.
        JSONArray statFields = param.getJSONArray(QueryConstant.measureFieldsName);
        if (statFields != null) {
            int statSize = statFields.size();
            for (int i = 0; i < statSize; i++) {
                JSONObject statField = statFields.getJSONObject(i);
                String fieldId = statField.getString("fieldName");
                String fieldType = statField.getString("fieldType");
                String aggregator = statField.getString("aggregator");
                String orderType = statField.getString("orderType");
                StatFieldDto statFieldDto = new StatFieldDto();
                statFieldDto.setFieldId(fieldId);
                statFieldDto.setFieldType(fieldType);
                // This resolves to the String overload, which uses AggregatorType.valueOf, so the
                // aggregator must be an exact enum name such as "SUM"; a null or unknown name
                // throws.
                statFieldDto.setAggregatorType(aggregator);
                statFieldDto.setOrder(i + 1);
                queryDto.appendStatField(statFieldDto);
                if (orderType != null && (QueryConstant.orderAsc.equalsIgnoreCase(orderType)  || QueryConstant.orderDesc.equalsIgnoreCase(orderType))) {
                    // Lower-casing the aggregator here would throw on null, but the earlier
                    // setAggregatorType call has already failed in that case.
                    queryDto.appendOrderField(new OrderFieldDto(fieldId, aggregator.toLowerCase(), orderType.toLowerCase()));
                }
            }
        }
        // A null filterFields array gives an empty condition list rather than null.
        queryDto.setConditions(conditions(param.getJSONArray(QueryConstant.filterFieldsName)));
        return queryDto;
    }


    /**
     * Flattens filter objects into ConditionDto entries. Date filters produce one entry each,
     * while other filters produce one entry per sub-condition. Entries carrying a groupId are then
     * merged per group.
     */
    private static List<ConditionDto> conditions(JSONArray conditions) {
        List<ConditionDto> dtos = new ArrayList<>();
        if (conditions != null && conditions.size() > 0) {
            int size = conditions.size();
            for (int i = 0; i < size; i++) {
                JSONObject conditionObj = conditions.getJSONObject(i);
                String fieldName = conditionObj.getString("fieldName");
                String fieldType = conditionObj.getString("fieldType");
                String groupId = conditionObj.getString("groupId");
                // Date handling is chosen only for fieldType "DateComponent", compared
                // case-insensitively.
                boolean isDate = "DateComponent".equalsIgnoreCase(fieldType);
                JSONArray condition = conditionObj.getJSONArray("conditions");
                // Each filter object must carry a "conditions" array; one without it fails here.
                int conditionSize = condition.size();
                if (conditionSize > 0) {
                    if (isDate) {
                        ConditionDto conditionDto = new ConditionDto();
                        conditionDto.setFieldId(fieldName);
                        conditionDto.setFieldType(fieldType);
                        // Date entries get an empty compare type and no groupId, so they are never
                        // merged; the range is encoded in the value instead.
                        conditionDto.setCompareType("");
                        // Two or more sub-conditions become a "first~second" range; any beyond the
                        // second are ignored.
                        if (conditionSize > 1) {
                            conditionDto.setFieldValue(getRangeValue(condition));
                        } else {
                            JSONObject obj = condition.getJSONObject(0);
                            String func = Util.null2String(obj.getString("func"));
                            String value = Util.null2String(obj.getString("value"));
                            // A single bound is turned into an open range: "gte" with value 5
                            // gives "5~all", "lte" with 5 gives "all~5", and any other func keeps
                            // the bare value.
                            if ("gte".equals(func)) {
                                value = value + "~all";
                            } else if ("lte".equals(func)) {
                                value = "all~" + value;
                            }
                            conditionDto.setFieldValue(value);
                        }
                        dtos.add(conditionDto);
                    } else {
                        // Each sub-condition becomes its own entry, so one field with two
                        // operators yields two entries.
                        for (int j = 0; j < conditionSize; j++) {
                            JSONObject cj = condition.getJSONObject(j);
                            String func = Util.null2String(cj.getString("func"));
                            String value = Util.null2String(cj.getString("value"));
                            ConditionDto conditionDto = new ConditionDto();
                            conditionDto.setFieldId(fieldName);
                            conditionDto.setFieldType(fieldType);
                            conditionDto.setGroupId(groupId);
                            // Uses the translated operator from conditionMap, with the raw func
                            // given as the alternative value for names not in the map.
                            conditionDto.setCompareType(Util.null2String(conditionMap.get(func), func));
                            conditionDto.setFieldValue(value);
                            dtos.add(conditionDto);
                        }
                    }
                }
            }
        }
        // Entries are split by whether a groupId is present; groupingBy collects into a HashMap,
        // so the order of the merged groups is not the input order.
        Map<String, List<ConditionDto>> groupMap = dtos.stream().filter(dto-> Util.isNotEmpty(dto.getGroupId())).collect(Collectors.groupingBy(ConditionDto::getGroupId));
        dtos = dtos.stream().filter(dto-> Util.isEmpty(dto.getGroupId())).collect(Collectors.toList());
        if (groupMap.size() > 0) {
            for (Map.Entry<String, List<ConditionDto>>  entry: groupMap.entrySet()) {
                List<ConditionDto> groupDatas =  entry.getValue();
                // Values in a group are comma-joined in encounter order, e.g. "a" and "b" give
                // "a,b".
                String fieldValue = groupDatas.stream().map(ConditionDto :: getFieldValue).collect(Collectors.joining(","));
                ConditionDto firstDto = groupDatas.get(0);
                // The first entry of each group is reused and mutated to stand for the whole
                // group, keeping its field, type and compare type; the other entries are dropped.
                // Merged entries come after all ungrouped ones.
                firstDto.setFieldValue(fieldValue);
                dtos.add(firstDto);
            }
        }
        return dtos;
    }
}
