/*
 * Spring service that chooses a condition parser for each configured filter item and runs it.
 * Every entry point first flattens the field list into an id-keyed map, expanding detail-table
 * subfields and filling in componentKey. It then walks the common filters, looks up each item's
 * field by fieldId, and takes the first injected parser whose matchType accepts the item's type
 * and component key. parse collects default values per field id, parseConfig only rewrites each
 * item's stored defaults, and parseToFilterFields yields FilterListFilter objects. Field filter
 * entries are removed as they are used, so a field name feeds at most one item per call.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.parser;

import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.FieldFilterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto.ConditionParserDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto.ParseToFilterFieldsDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl.DefaultParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.util.ConditionParserUtil;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.dto.conditions.DefaultValueParseDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConditionParserFactory {
    private static final Logger log = LoggerFactory.getLogger(ConditionParserFactory.class);
    /**
     * Every AbstractConditionParser bean. Iteration order decides which parser wins when several
     * match.
     */
    @Autowired
    private List<AbstractConditionParser> valueParsers;
    @Autowired
    private DefaultParser defaultParser;

    /**
     * 解析表单数据，单独的解析方法
     * @param conditionParserDto
     * @return
     */
    public Map<String, Object> parse(ConditionParserDto conditionParserDto) {
        // Result keys are field ids. Items returning null or a null key are skipped. A pair with a
        // null value is still stored, so its key maps to null.
        Map<String, Map<String, Object>> wrappedFieldsMap = wrapFieldsAndToMap(conditionParserDto.getAllFields());
        Map<String, Object> result = new HashMap<>();
        // 只解析配置内的条件项
        for (Map<String, Object> commonFilter : conditionParserDto.getCommonFilters()) {
            Pair<String, Object> parsedFieldValue = parse(conditionParserDto, commonFilter, wrappedFieldsMap, conditionParserDto.getDataset(), conditionParserDto.isUsageToShow());
            if (parsedFieldValue != null && parsedFieldValue.getKey() != null) {
                result.put(parsedFieldValue.getKey(), parsedFieldValue.getValue());
            }
        }
        return result;
    }

    /**
     * The field filter map is corrected before the empty check, and an empty map returns without
     * touching any item.
     */
    public void parseConfig(ConditionParserDto conditionParserDto) {
        Map<String, Map<String, Object>> wrappedFieldsMap = wrapFieldsAndToMap(conditionParserDto.getAllFields());
        Map<String, String> fieldFilter = conditionParserDto.getFieldFilter();
        FieldFilterUtil.correctFieldFilterMap(conditionParserDto.getDataset(),fieldFilter);
        if (Util.isEmpty(fieldFilter)) {
            return;
        }
        // 处理表单原有配置数据中带查询条件的含义
        for (Map<String, Object> commonFilter : conditionParserDto.getCommonFilters()) {
            String componentKey = MapUtils.getString(commonFilter, "componentKey");
            String fieldId = Util.null2String(commonFilter.get("fieldId"));
            boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);
            String type = MapUtils.getString(commonFilter, "type");
            Map<String, Object> currentField = wrappedFieldsMap.get(fieldId);
            String fieldName = MapUtils.getString(currentField, "name", "");
            // Runs before the group check, so group items also consume their entry. A second item
            // on the same field gets null. A field not found in the map looks up the name "".
            String fieldFilterValue = fieldFilter.remove(fieldName);
            if (!isGroupCustom) {
                AbstractConditionParser parser = getParser(type, componentKey);
                DefaultValueParseDto params = new DefaultValueParseDto(conditionParserDto.getDataset(), commonFilter, currentField, conditionParserDto.isUsageToShow());
                params.setFieldFilterValue(fieldFilterValue);
                parser.parseConfig(params);
            }
        }
    }

    /**
     * 常规表单配置数据转查询条件接口，依赖组件ID属性
     * @param params
     * @return
     */
    public List<FilterListFilter> parseToFilterFields(ParseToFilterFieldsDto params) {
        LayoutComponentEntity layoutComponentEntity = params.getLayoutComponentEntity();
        String filtersName = params.getFiltersName();
        Map<String, Object> configMap = layoutComponentEntity.getConfigMap();
        // The filter block is read from the component's config under the caller-given filtersName.
        // Empty commonFilters return an empty list before any fields are loaded.
        Map<String, Object> filter = MapUtils.getMapObject(configMap, filtersName);
        List<Map<String, Object>> commonFilters = MapUtils.getListMapObject(filter, "commonFilters", new ArrayList());
        if (CollectionUtils.isEmpty(commonFilters)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> allFields = ConditionParserUtil.getAllFields(params.getDataset());
        return parseToFilterFields(params, commonFilters, allFields, params.getDataset());
    }

    /**
     * 常规表单配置数据转查询条件接口，这边需要传入合适的字段数据，可以根据输入项的不同展示类型等
     * @param params
     * @return
     */
    private List<FilterListFilter> parseToFilterFields(ParseToFilterFieldsDto params, List<Map<String, Object>> commonFilters, List<Map<String, Object>> allFields, Dataset dataset) {
        LayoutComponentEntity layoutComponentEntity = params.getLayoutComponentEntity();
        Map<String, Map<String, Object>> wrappedFieldsMap = wrapFieldsAndToMap(allFields);
        List<FilterListFilter> result = new ArrayList<>();
        Map<String,String> fieldFilter = Util.getValue(params.getFieldFilter(),new HashMap<>());
        FieldFilterUtil.correctFieldFilterMap(dataset,fieldFilter);
        for (Map<String, Object> commonFilter : commonFilters) {
            String type = MapUtils.getString(commonFilter, "type");
            String componentKey = MapUtils.getString(commonFilter, "componentKey");
            String fieldId = Util.null2String(commonFilter.get("fieldId"));
            Map<String, Object> currentField = wrappedFieldsMap.get(fieldId);
            // Items whose field is not found are skipped, except ids starting with GroupCustom_.
            // Those go ahead with a null currentField and no field filter value.
            if(!fieldId.startsWith("GroupCustom_")&&Util.isEmpty(currentField)){
                continue;
            }
            DefaultValueParseDto parser = new DefaultValueParseDto(dataset, commonFilter, currentField, false);
            AbstractConditionParser valueParser = getParser(type, componentKey);
            parser.setDataset(dataset);
            parser.setCompId(layoutComponentEntity.getId());
            String fieldName = "";
            if(parser.getCurrentField()!=null){
                fieldName= Util.null2String(parser.getCurrentField().get("name"));
                String fieldFilterValue = fieldFilter.remove(fieldName);
                parser.setFieldFilterValue(fieldFilterValue);
            }
            // parseConfig must run first so listFilterDefaultSets holds the field filter value
            // before parse reads it. The parsed value is then wrapped into the condition.
            valueParser.parseConfig(parser);
            FilterListFilter filterListFilter = valueParser.parseToFilterFieldsValue(parser, valueParser.parse(parser));
            if (filterListFilter != null) {
                result.add(filterListFilter);
            }
        }
        return result;
    }

    /**
     * Returns the first matching parser, or DefaultParser when none match.
     */
    public AbstractConditionParser getParser(String type, String componentKey) {
        for (AbstractConditionParser valueParser : valueParsers) {
            if (valueParser.matchType(type, componentKey)) {
                return valueParser;
            }
        }
        return defaultParser;
    }

    /**
     * Returns a pair of field id and default value, or null when the item has nothing to default.
     */
    private Pair<String, Object> parse(ConditionParserDto conditionParserDto, Map<String, Object> commonFilter
            , Map<String, Map<String, Object>> fieldMap, Dataset dataset, boolean usageToShow) {
        String fieldId = Util.null2String(commonFilter.get("fieldId"));
        String type = MapUtils.getString(commonFilter, "type");
        String componentKey = MapUtils.getString(commonFilter, "componentKey");
        boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);
        Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(commonFilter, "listFilterDefaultSets");
        String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));
        String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));
        int isDateMenu = Util.getIntValue(Util.null2String(listFilterDefaultSets.get("isDateMenu")));
        String defaultType = Util.null2String(listFilterDefaultSets.get("defaultType"));
        List<Map<String, Object>> listFilterSets = MapUtils.getListMapObject(listFilterDefaultSets, "listFilterSets", new ArrayList());
        Map<String, Object> currentField = fieldMap.get(fieldId);
        // Joins the ids of group sets whose isChecked is "true" and returns them split into an
        // array. For example, set a checked and set b unchecked give ["a"]. When none are checked,
        // the result is null.
        if (isGroupCustom) {
            // 分组
            startValue = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", Collections.emptyList())
                    .stream().filter(listGroupSet -> "true".equals(Util.null2String(listGroupSet.get("isChecked"))))
                    .map(e -> Util.null2String(e.get("id"))).collect(Collectors.joining(","));
            if (Util.isEmpty(startValue)) {
                return null;
            } else {
                return Pair.of(fieldId, startValue.split(","));
            }
        } else if ("1".equals(defaultType) || "2".equals(defaultType) || QueryFilterBiz.judgeDate(type, componentKey)) {
            // 自定义处理
        } else {
            // 不应该为系统变量，并且不是参数范围的
            if (Util.isNotEmpty(startValue)) {
                // A bracketed start value such as "[x]" with an empty end value counts as a
                // parameter range.
                boolean isParamRange = startValue.startsWith("[") && startValue.endsWith("]") && Util.isEmpty(endValue);
                String startValParse = startValue;
                startValue = VariableParserBiz.parse(startValue);
                // A start value that VariableParserBiz returns unchanged (ignoring case) is
                // cleared unless it is a parameter range. A changed result is kept as the resolved
                // value.
                if (startValParse.equalsIgnoreCase(startValue) && !isParamRange) {
                    startValue = "";
                }
            }
            if (Util.isNotEmpty(endValue)) {
                String endValParse = endValue;
                endValue = VariableParserBiz.parse(endValue);
                // The end value follows the same rule, with no range exception.
                if (endValue.equalsIgnoreCase(endValParse)) {
                    endValue = "";
                }
            }
            // Writes the resolved values back into the config map, so the parser below reads them.
            listFilterDefaultSets.put("startValue", startValue);
            listFilterDefaultSets.put("endValue", endValue);
        }
        Map<String, String> fieldFilter = conditionParserDto.getFieldFilter();
        // The correction runs again for every filter item, on the same map that earlier items have
        // already drained.
        FieldFilterUtil.correctFieldFilterMap(dataset, fieldFilter);
        String fieldName = MapUtils.getString(currentField, "name", "");
        String fieldFilterValue = fieldFilter.remove(fieldName);
        // 无默认值
        if (Util.isEmpty(startValue) && Util.isEmpty(endValue) && Util.isEmpty(fieldFilterValue) && isDateMenu != 1) {
            return null;
        }
        // Same first-match rule as getParser, but with no DefaultParser fallback. An empty parsed
        // result becomes null in the pair.
        for (AbstractConditionParser valueParser : valueParsers) {
            if (valueParser.matchType(type, componentKey)) {
                DefaultValueParseDto params = new DefaultValueParseDto(dataset, commonFilter, currentField, usageToShow);
                params.setFieldFilterValue(fieldFilterValue);
                valueParser.parseConfig(params);
                Object parsed = valueParser.parse(params);
                return Pair.of(fieldId, Util.isEmpty(parsed) ? null : parsed);
            }
        }
        // With no matching parser, system variables in the start value are substituted and the
        // result is returned as is.
        startValue = SystemVariableUtil.replace(startValue);
        return Pair.of(fieldId, Util.isEmpty(startValue) ? null : startValue);
    }


    /**
     * Mutates the given field maps in place. A detail table (isDetailtable "true") is replaced by
     * its subfields. Each subfield is tagged with the table's id, name and a 1-based index that
     * counts only detail tables; for example, the second detail table gives 2.
     */
    private Map<String, Map<String, Object>> wrapFieldsAndToMap(List<Map<String, Object>> fields) {
        List<Map<String, Object>> allFields = new ArrayList<>();
        int subIndex = 0;
        // 需要先将明细展开
        for (Map<String, Object> field : fields) {
            boolean isDetailTable = field.containsKey("isDetailtable") && "true".equals(Util.null2String(field.get("isDetailtable")));
            if (isDetailTable) {
                subIndex++;
                List<Map<String, Object>> detailFields = MapUtils.getListMapObject(field, "fields", new ArrayList());
                if (CollectionUtils.isNotEmpty(detailFields)) {
                    for (Map<String, Object> detailField : detailFields) {
                        detailField.putAll(field);
                        detailField.put("subFormId", field.get("id"));
                        detailField.put("subFormName", field.get("name"));
                        detailField.put("subFormIndex", subIndex);
                        detailField.put("isDetailtable", true);
                        detailField.put("text", Util.null2String(detailField.get("text")) + "[" + field.get("name") + "]");
                        allFields.add(detailField);
                    }
                }
            } else {
                // Non-detail fields with usage "display" are dropped and cannot be looked up by
                // id.
                if (!Util.null2String(field.get("usage")).equals("display")) {
                    allFields.add(field);
                }
            }
        }
        completeFieldComponentKey(allFields);
        // When ids repeat, the first field is kept.
        return allFields.stream().collect(Collectors.toMap(f -> Util.null2String(f.get("id")), f -> f, (k1, k2) -> k1));
    }

    /**
     * Always overwrites componentKey, deriving it from compType when present and otherwise from
     * type. Both map "String", "Date" and "Number" to ComponentType names; type also maps "Select"
     * and "Employee". Any other value is copied as is. For example, type "Date" with no compType
     * gives DateComponent.
     */
    private void completeFieldComponentKey(List<Map<String, Object>> fields) {
        for (Map<String, Object> field : fields) {
            if (Util.isEmpty(field.get("compType"))) {
                if ("String".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.Text.toString());
                } else if ("Date".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.DateComponent.toString());
                } else if ("Select".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.Select.toString());
                } else if ("Employee".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.Employee.toString());
                } else if ("Number".equals(Util.null2String(field.get("type")))) {
                    field.put("componentKey", ComponentType.NumberComponent.toString());
                }else{
                    field.put("componentKey", Util.null2String(field.get("type")));
                }
            } else {
                if ("String".equals(Util.null2String(field.get("compType")))) {
                    field.put("componentKey", ComponentType.Text.toString());
                } else if ("Date".equals(Util.null2String(field.get("compType")))) {
                    field.put("componentKey", ComponentType.DateComponent.toString());
                } else if ("Number".equals(Util.null2String(field.get("compType")))) {
                    field.put("componentKey", ComponentType.NumberComponent.toString());
                } else {
                    field.put("componentKey", Util.null2String(field.get("compType")));
                }
            }
        }
    }
}
