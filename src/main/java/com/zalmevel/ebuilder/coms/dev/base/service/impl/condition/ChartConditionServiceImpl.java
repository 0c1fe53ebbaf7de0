/*
 * Turns a chart widget's stored configuration map into a search-condition model and into a map of
 * default filter values. getChartSearchCondition walks the configured common filters and builds
 * one item per filter, keyed by field id or, for custom groups, by filter id. It also builds a
 * layout: rows of two items on PC and one item per row otherwise, all in a single "commonGroup".
 * getChartFilterDefaultValue reads the same filters and resolves each one's preset start/end
 * values into a value shape chosen by the field kind. Both rely on CommonConditionService for
 * per-table field metadata, and the first also uses it for building items.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl.condition;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.group.WeaSearchConditionGroup;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.ChartConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.CommonConditionService;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <h1>获取图表小组件的查询条件</h1>
 */
@Service
public class ChartConditionServiceImpl extends BaseServiceImpl implements ChartConditionService {

    /**
     * Supplies table/field metadata, builds non-group condition items, and trims date default
     * ranges.
     */
    @Autowired
    private CommonConditionService commonConditionService;


    @Override
    public WeaSearchCondition getChartSearchCondition(Long pageId, String compId, TerminalType terminalType) {

        // Loads the component config for the page/component and a label map for the current user's
        // language and tenant, then delegates to the map-based overload.
        return getChartSearchCondition(getComponentConfig(pageId, compId), terminalType,
                MultilingualUtil.getLabelMap(pageId, I18nLanguageUtil.getLangId(UserContext.getUserId()), TenantContext.getCurrentTenantKey()));

    }


    @Override
    public WeaSearchCondition getChartSearchCondition(Map<String, Object> config, TerminalType terminalType, Map<String, String> labelMap) {
        // Without a "searchConditions" entry the result is an empty condition: no id, no groups,
        // no items.
        Map<String, Object> searchConditions = (Map<String, Object>) config.get("searchConditions");

        if (searchConditions == null) {
            return new WeaSearchCondition();
        }

        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");

        String conditionId = Util.null2String(searchConditions.get("conditionId"));//页面id
        String datasetId = Util.null2String(dataset.get("id"));//数据集id
        String sourceType = Util.null2String(dataset.get("type"));//数据集类型
        String datasetType = Util.null2String(dataset.get("datasetType"));//数据集来源类型
        String groupId = Util.null2String(dataset.get("groupId"));//模板表id

        // The single "commonGroup" group is created before any filter is examined, so even a
        // condition with no filters carries it; every layout built below refers to this group key.
        WeaSearchCondition weaSearchCondition = new WeaSearchCondition(conditionId);
        List<WeaSearchConditionGroup> conditionGroups = new ArrayList<>();
        conditionGroups.add(new WeaSearchConditionGroup("commonGroup", SystemEnv.getHtmlLabelName(93119, "常用条件")));
        weaSearchCondition.setGroups(conditionGroups);

        List<Map<String, Object>> commonFilters = (List) searchConditions.get("commonFilters");//常规查询条件

        //自定义
        String filterOpenMode = Util.null2String(searchConditions.get("filterOpenMode"));

        //查询条件交互方式
        String commonSearchType = Util.null2String(searchConditions.get("commonSearchType"));
        // The mobile reduction applies only when filterOpenMode is not "1", commonSearchType is
        // "1" and the terminal is MOBILE; in every other case all configured filters are kept.
        if (!"1".equals(filterOpenMode)) {
            if ("1".equals(commonSearchType)) {  // 快速查询   移动端过滤逻辑，公用字段仅保留时间日期选择框、浏览按钮、快速查询的条件
                if (TerminalType.MOBILE == terminalType) {
                    commonFilters = commonFilters.stream().filter(filter -> {
                        String type = Util.null2String(filter.get("type"));
                        String componentKey = Util.null2String(filter.get("componentKey"));
                        // A filter survives on mobile if it is a browser field, a date field, or
                        // is flagged isQuick "1".
                        return QueryFilterBiz.judgeBrowser(type, componentKey) || QueryFilterBiz.judgeDate(type, componentKey) || "1".equals(filter.get("isQuick"));
                    }).collect(Collectors.toList());
                }
            }
        }

        int commonFiltersSize = commonFilters.size();
        // No filters left (none configured, or all removed for mobile): the condition is returned
        // with its group but no items or layout.
        if (commonFiltersSize == 0) {
            return weaSearchCondition;
        }

        Map<String, WeaSearchConditionItem> items = new HashMap<>(commonFiltersSize);
        // PC packs two items per row, so the row count is ceil(n/2); for example n=5 gives 3 rows.
        // Other terminals get one row per filter. Rows are created up front so the loop below can
        // index them directly.
        int capacity = terminalType == TerminalType.PC ? (int) Math.ceil(commonFiltersSize / 2.0) : commonFiltersSize;
        List<List<WeaSearchConditionLayout>> rows = new ArrayList<>(capacity);
        for (int i = 0; i < capacity; i++) {
            rows.add(new ArrayList<>(2));
        }
        // The result is looked up as objId, then fieldName, then that field's metadata map; it
        // feeds fieldBasic and the item builder below.
        Map<String, Map<String, Object>> tableToFieldsMap = commonConditionService.getTableToFieldsMap(dataset);

        List<String> optionFieldNames = new ArrayList<>();
        // Collects the field names of every non-group filter, so selectable options for all of
        // them are fetched in one getOptionsBatch call instead of once per filter.
        for (Map<String, Object> commonFilter : commonFilters) {
            String componentKey = Util.null2String(commonFilter.get("componentKey"));
            String fieldName = Util.null2String(commonFilter.get("fieldName"));
            if ("GroupCustom".equals(componentKey)) {
                continue;
            }
            optionFieldNames.add(fieldName);
        }
        Map<String, List<Map<String, Object>>> optionsBatch = this.getOptionsBatch(JSONUtil.convertMapToBean(dataset, Dataset.class), optionFieldNames);

        for (int i = 0; i < commonFiltersSize; i++) {
            // On PC (i+2)/2-1 equals i/2 in integer division, so with 5 filters indexes 0,1 go to
            // row 0, indexes 2,3 to row 1 and index 4 to row 2. Otherwise each filter gets its own
            // row.
            int layoutIndex = terminalType == TerminalType.PC ? ((i + 2) / 2 - 1) : i;
            List<WeaSearchConditionLayout> layouts = rows.get(layoutIndex);
            Map<String, Object> commonFilter = commonFilters.get(i);

            String id = Util.null2String(commonFilter.get("id"));//唯一标识
            String fieldId = Util.null2String(commonFilter.get("fieldId"));
            String fieldName = Util.null2String(commonFilter.get("fieldName"));
            String objId = Util.null2String(commonFilter.get("objId"));//物理表id
            String type = Util.null2String(commonFilter.get("type"));//字段类型
            String componentKey = Util.null2String(commonFilter.get("componentKey"));//前端控件类型
            String showName = Util.null2String(commonFilter.get("fieldShowName"));//字段名称 label
            // Non-null only for date fields that carry a config; see handleDate.
            String formatType = this.handleDate(commonFilter.get("config"), type, componentKey);//格式化

            Map<String, Object> listFilterDefaultSets = (Map<String, Object>) commonFilter.get("listFilterDefaultSets");
            // A filter without default settings is treated as having an empty set, so every lookup
            // below yields empty strings rather than failing.
            if (listFilterDefaultSets == null) {
                listFilterDefaultSets = new HashMap<>();
            }

            String defaultType = Util.null2String(listFilterDefaultSets.get("defaultType"));//默认值类型 1：全部日期 2：固定日期 3：自定义
            String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));// 起始值
            String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));//结束值
            // defaultType "1" keeps the raw stored values. Any other type, including a missing
            // one, runs both values through VariableParserBiz.parse before use.
            if (!"1".equals(defaultType)) {
                startValue = VariableParserBiz.parse(startValue);
                endValue = VariableParserBiz.parse(endValue);

                if ("2".equals(defaultType)) {
                    if (QueryFilterBiz.judgeDate(type, componentKey)) {//为日期选择框
                        // For a fixed date default the range is stored entirely in startValue.
                        // "A,B" becomes start A and end B; only the first two comma parts are
                        // used. A single value becomes both start and end.
                        if (startValue.contains(",")) {
                            endValue = startValue.split(",")[1];
                            startValue = startValue.split(",")[0];
                        } else {//只选了一个日期,包含时间的情况
                            endValue = startValue;
                        }
                    }
                }
            }
            String startValueSpan = Util.null2String(listFilterDefaultSets.get("startValueSpan"));//日期选择框的时候用
            // For ordinary fields multi-select is on unless the setting is exactly "false", so a
            // missing setting means true.
            boolean multiSelect = !"false".equals(Util.null2String(listFilterDefaultSets.get("multiSelect")));//是否多选

            WeaSearchConditionLayout weaSearchConditionLayout;
            if ("GroupCustom".equals(componentKey)) {//集合。 集合只能显示在常用里
                // Custom groups take their label from the translatable showName through labelMap,
                // replacing fieldShowName. Both the layout and the item are keyed by the filter
                // id, because a group has no field id.
                showName = MultilingualUtil.getMultilingualName(commonFilter.get("showName"), labelMap);//自定义的名称可翻译
                weaSearchConditionLayout = new WeaSearchConditionLayout(id, showName, "commonGroup", new String[]{id});
                List<Map<String, Object>> listGroupSets = (List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets");//组合框

                // For groups the default is reversed: multi-select is on only when the setting is
                // exactly "true", so a missing setting means single-select.
                multiSelect = "true".equals(Util.null2String(listFilterDefaultSets.get("multiSelect")));//是否多选
                WeaSearchConditionItem weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                weaSearchConditionItem.setMultiple(multiSelect);

                List<WeaSearchConditionOption> conditionOptions = new ArrayList<>();
                List<String> defaultValue = new ArrayList<>();
                // Each group set becomes one select option (its id and translated setName), and
                // every set marked isChecked "true" adds its id to the preselected value list.
                for (Map<String, Object> listGroupSet : listGroupSets) {
                    conditionOptions.add(new WeaSearchConditionOption(Util.null2String(listGroupSet.get("id")), MultilingualUtil.getMultilingualName(listGroupSet.get("setName"),labelMap)));
                    if ("true".equals(Util.null2String(listGroupSet.get("isChecked")))) {
                        defaultValue.add(Util.null2String(listGroupSet.get("id")));//选中的集合
                    }
                }
                Map<String, Object> otherParam = new HashMap<>();//组合框的样式
                otherParam.put("allowCancel", true);//允许取消
                // Cancelling a selection is always allowed; select-all is offered only when
                // multiple choices are possible.
                if (multiSelect) {
                    otherParam.put("allowSelectAll", true);//允许全选
                }
                weaSearchConditionItem.setOtherParams(otherParam);
                weaSearchConditionItem.setOptions(conditionOptions);
                // The value is set only when at least one set is checked, so otherwise the item
                // keeps its default value.
                if (defaultValue.size() > 0) {
                    weaSearchConditionItem.setValue(defaultValue);
                }
                items.put(id, weaSearchConditionItem);
            } else {
                weaSearchConditionLayout = new WeaSearchConditionLayout(fieldId, showName, "commonGroup", new String[]{fieldId});
                // All filter attributes, plus the dataset's sourceType and groupId, are packed
                // into params for CommonConditionService to build the item.
                Map<String, Object> params = new HashMap<>();
                params.put("type", type);
                params.put("compType", componentKey);
                params.put("componentKey", componentKey);
                params.put("startValue", startValue);
                params.put("endValue", endValue);
                params.put("startValueSpan", startValueSpan);
                params.put("multiSelect", multiSelect);
                params.put("fieldName", fieldName);
                params.put("fieldId", fieldId);
                params.put("objId", objId);
                params.put("sourceType", sourceType);
                params.put("showName", showName);
                params.put("groupId", groupId);
                params.put("formatType", formatType);

                // optionEnable is passed only when the key exists, so an absent setting stays
                // distinguishable from an empty one.
                if (listFilterDefaultSets.containsKey("optionEnable")) {
                    params.put("optionEnable", Util.null2String(listFilterDefaultSets.get("optionEnable")));//选项启用
                }

                List<Map<String, Object>> listFilterSets = new ArrayList<>();
                // Option-style query sets default to an empty list when not configured; when
                // present they go both into params and as a separate argument.
                if (listFilterDefaultSets.containsKey("listFilterSets")) {
                    listFilterSets = (List<Map<String, Object>>) listFilterDefaultSets.get("listFilterSets");//选项式查询集合
                    params.put("listFilterSets", listFilterDefaultSets.get("listFilterSets"));
                }

                Map<String, Object> fieldBasic = new HashMap<>();
                // fieldBasic stays empty when the metadata map is empty, the table is unknown, or
                // the table has no entry for this field name.
                if (Util.isNotEmpty(tableToFieldsMap) && tableToFieldsMap.get(objId) != null) {
                    fieldBasic = (Map<String, Object>) Optional.ofNullable(tableToFieldsMap.get(objId).get(fieldName)).orElse(Collections.emptyMap());
                }

                // SourceType.valueOf throws IllegalArgumentException when the dataset type string
                // is not an enum constant name, including when it is empty. Items are stored by
                // fieldId, so a later filter with the same fieldId replaces the earlier item while
                // both layouts are still added.
                WeaSearchConditionItem weaSearchConditionItem = commonConditionService.getWeaSearchConditionItemByField(params, terminalType, fieldBasic, 0, listFilterSets, listFilterDefaultSets, optionsBatch, new Dataset(datasetId, SourceType.valueOf(sourceType), groupId, null, datasetType),tableToFieldsMap.get(objId));
                items.put(fieldId, weaSearchConditionItem);
            }
            // The layout entry is appended to the row chosen by layoutIndex, so on PC each row
            // ends up with at most two entries.
            layouts.add(weaSearchConditionLayout);
        }
        weaSearchCondition.setItems(items);
        weaSearchCondition.setLayout(rows);
        return weaSearchCondition;
    }


    @Override
    public Map<String, Object> getChartFilterDefaultValue(Long pageId, String compId) {
        // Resolves the stored component config and delegates to the map-based overload.
        return this.getChartFilterDefaultValue(this.getComponentConfig(pageId, compId));
    }


    @Override
    public Map<String, Object> getChartFilterDefaultValue(Map<String, Object> config) {
        // A missing config or dataset yields an immutable empty map. A missing searchConditions,
        // checked later, yields the mutable empty result instead.
        if (config == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
        if (dataset == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> result = new HashMap<>();

        String type = Util.null2String(dataset.get("type"));//数据集类型
        String groupId = Util.null2String(dataset.get("groupId"));//模板表id
        String datasetType = Util.null2String(dataset.get("datasetType"));//数据集来源类型
        // Metadata is fetched before searchConditions is checked, so this lookup happens even when
        // there are no filters.
        Map<String, Map<String, Object>> tableToFieldsMap = commonConditionService.getTableToFieldsMap(dataset);

        Map<String, Object> searchConditions = (Map<String, Object>) config.get("searchConditions");

        if (searchConditions == null) {
            return result;
        }

        List<Map<String, Object>> commonFilters = (List) searchConditions.get("commonFilters");//常规查询条件

        for (Map<String, Object> commonFilter : commonFilters) {
            String id = Util.null2String(commonFilter.get("id"));//唯一标识
            String fieldId = Util.null2String(commonFilter.get("fieldId"));
            String objId = Util.null2String(commonFilter.get("objId"));//物理表id
            String type2 = Util.null2String(commonFilter.get("type"));//字段类型
            String compType = Util.null2String(commonFilter.get("componentKey"));//前端控件类型
            String fieldName = Util.null2String(commonFilter.get("fieldName"));
            String conditionTypeValue = Util.null2String(commonFilter.get("conditionTypeValue"));

            // A field named "id" (any case) is treated as type "String", so its default is never
            // classified as a number, date or select by type.
            if ("id".equalsIgnoreCase(fieldName)) {
                type2 = "String";
            }

            Map<String, Object> listFilterDefaultSets = (Map<String, Object>) commonFilter.get("listFilterDefaultSets");
            // Filters with no default settings contribute nothing to the result.
            if (listFilterDefaultSets == null) {
                continue;
            }
            String defaultType = Util.null2String(listFilterDefaultSets.get("defaultType"));//默认值类型 1：全部日期 2：固定日期 3：自定义
            String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));// 起始值
            String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));//结束值

            // Same variable resolution and fixed-date splitting as in getChartSearchCondition, so
            // the search item and its default value agree.
            if (!"1".equals(defaultType)) {
                startValue = VariableParserBiz.parse(startValue);
                endValue = VariableParserBiz.parse(endValue);

                if ("2".equals(defaultType)) {
                    if (QueryFilterBiz.judgeDate(type2, compType)) {//为日期选择框
                        if (startValue.contains(",")) {
                            endValue = startValue.split(",")[1];
                            startValue = startValue.split(",")[0];
                        } else {//只选了一个日期
                            endValue = startValue;
                        }
                    }
                }
            }

            String startValueSpan = Util.null2String(listFilterDefaultSets.get("startValueSpan"));//日期选择框的时候用
            String optionEnable = Util.null2String(listFilterDefaultSets.get("optionEnable"));//选项启用

            // For a custom group the result holds the ids of its checked sets under the filter id;
            // a group with none checked is left out. Groups skip the empty-value check below
            // because their defaults live in listGroupSets, not in start/end values.
            if ("GroupCustom".equals(compType)) {//分组
                List<String> selected = new ArrayList<>();
                List<Map<String, Object>> listGroupSets = (List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets");//组合框
                for (Map<String, Object> listGroupSet : listGroupSets) {
                    if ("true".equals(Util.null2String(listGroupSet.get("isChecked")))) {
                        selected.add(Util.null2String(listGroupSet.get("id")));//选中的集合
                    }
                }
                if (selected.size() > 0) {
                    result.put(id, selected);
                }

                continue;
            }


            // A filter whose start and end values are both empty after resolution has no default
            // and is skipped.
            if (Util.isEmpty(startValue) && Util.isEmpty(endValue)) {
                continue;
            }

            Map<String, Object> fieldBasic = new HashMap<>();
            if (Util.isNotEmpty(tableToFieldsMap) && tableToFieldsMap.get(objId) != null) {
                fieldBasic = (Map<String, Object>) Optional.ofNullable(tableToFieldsMap.get(objId).get(fieldName)).orElse(Collections.emptyMap());
            }

            // The classification order matters: a field is tested as select, date, number,
            // browser, then cascade, and anything else falls back to plain input. A ComboSelect
            // keeps the raw startValue; other selects go through getDefaultValue.
            if (QueryFilterBiz.judgeSelect(type2, compType)) {
                if ("ComboSelect".equalsIgnoreCase(compType)) {
                    result.put(fieldId, startValue);
                } else {
                    result.put(fieldId, getDefaultValue(startValue, endValue, startValueSpan, "select"));
                }
            } else if (QueryFilterBiz.judgeDate(type2, compType)) {//时间范围，日期选择框
                // A date filter uses the option-style "dateSelect" shape only when optionEnable is
                // "1" and the default is not a fixed date. A fixed date always becomes a list that
                // removeUnRangeList trims against the field's metadata and dataset group.
                if ("1".equals(optionEnable) && !"2".equals(defaultType)) {//启用了选项式查询
                    result.put(fieldId, getDefaultValue(startValue, endValue, startValueSpan, "dateSelect"));
                } else {
                    List<String> list = (List<String>) getDefaultValue(startValue, endValue, startValueSpan, "date");
                    list = (List<String>) commonConditionService.removeUnRangeList(list, groupId, datasetType, type2, fieldBasic);
                    result.put(fieldId, list);
                }
            } else if (QueryFilterBiz.judgeNumber(type2, compType)) {
                // A number filter with options enabled uses "numberSelect". Otherwise the
                // comparison operators eq, notEq, lt, gt, lte and gte map to "input", and any
                // other condition type maps to "number".
                if ("1".equals(optionEnable)) {//启用了选项式查询
                    result.put(fieldId, getDefaultValue(startValue, endValue, startValueSpan, "numberSelect"));
                } else {
                    List<String> input = Arrays.asList("eq", "notEq", "lt", "gt", "lte", "gte");//过滤等于，不等于，小于，大于，小于等于，大于等于
                    result.put(fieldId, getDefaultValue(startValue, endValue, startValueSpan, input.contains(conditionTypeValue) ? "input" : "number"));
                }
            } else if (QueryFilterBiz.judgeBrowser(type2, compType)) {
                // Browser defaults get the component key and field metadata so the value can be
                // built for that field; cascade defaults get the component key with no metadata.
                result.put(fieldId, getDefaultValue(startValue, endValue, startValueSpan, "browser", compType, fieldBasic));
            } else if (QueryFilterBiz.judgeCascade(type2, compType)) {
                result.put(fieldId, getDefaultValue(startValue, endValue, startValueSpan, "cascade", compType, null));
            } else {
                result.put(fieldId, getDefaultValue(startValue, endValue, startValueSpan, "input"));
            }
        }
        return result;
    }


    /**
     * Maps a date field's display format to a format code. The config may arrive as a JSON string
     * or as an already parsed map. An empty config or a non-date field returns null, and a date
     * format not listed returns "3". For example, a config with format "yyyy-MM-dd" yields "4".
     */
    private String handleDate(Object config, String type, String compType) {
        if (!Util.isEmpty(config) && QueryFilterBiz.judgeDate(type, compType)) {
            Map<String, Object> configMap;
            if (config instanceof String) {
                configMap = (Map<String, Object>) JSONUtil.parse(Util.null2String(config), Map.class);
            } else {
                configMap = (Map<String, Object>) config;
            }
            String format = Util.null2String(configMap.get("format"));
            // Formats are compared by exact string equality, so "yyyy-MM-dd HH" reaches its own
            // branch even though it is tested after the longer patterns.
            if ("yyyy".equals(format)) {
                return "1";
            } else if ("yyyy-MM".equals(format)) {
                return "2";
            } else if ("yyyy-MM-dd".equals(format)) {
                return "4";
            } else if ("yyyy-MM-dd HH:mm".equals(format)) {
                return "5";
            } else if ("yyyy-MM-dd HH:mm:ss".equals(format)) {
                return "6";
            } else if ("HH:mm".equals(format)) {
                return "7";
            } else if ("HH:mm:ss".equals(format)) {
                return "8";
            } else if ("yyyy-MM-dd HH".equals(format)) {
                return "9";
            } else {
                return "3";
            }
        } else {
            return null;
        }
    }
}
