/*
 * Turns filter-list entries sent by filter components and table filters into FilterTree query
 * conditions. Classification options are first gathered from layout component configs (charts,
 * FilterCondition components and advanced-search group settings) into a map from option id to a
 * map of dataset key to FilterTree. groupByFilterType then sorts incoming filters into plain,
 * table and table-group buckets, and rewrites table filter values from the table's own search
 * config. getFilterTreeFromFilterListCondition builds one tree from such a list: field filters
 * become condition nodes, classification filters are looked up in the option map, and each result
 * lands in an and-group or an or-group, which are merged at the end.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter;

import com.google.common.collect.ImmutableMap;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.ComponentUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.HandleDocId2FileId;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.ConfigFilterMakeUpDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.util.ServiceUtil;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.springframework.stereotype.Service;

/**
 * filterList配置转filter配置
 *
 */
@Service
public class FilterListUtil {

    /**
     * Only chart components and components of type FilterCondition add options; every other type
     * is skipped. Because putAll is used, an option id produced by a later component replaces the
     * entry from an earlier one. A null or empty list yields an empty mutable map.
     */
    public static Map<String, Map<String, FilterTree>> getClassificationFilterByComponents(List<LayoutComponentEntity> components) {
        Map<String, Map<String, FilterTree>> result = new HashMap<>();
        if (components != null && components.size() != 0) {
            for (LayoutComponentEntity component : components) {
                if (ComponentUtil.isChartComponent(component.getType())) {
                    // The chart path reads GroupCustom entries from searchConditions.commonFilters
                    // and keys each tree by the composite dataset key from getUniqueDatasetKey.
                    result.putAll(getClassificationFilterByChart(component.getConfigMap()));
                } else if ("FilterCondition".equals(component.getType())) {
                    // The single config is wrapped in a list only because the conditions reader
                    // takes a list of configs.
                    result.putAll(getClassificationFilterByConditions(Collections.singletonList(component.getConfigMap())));
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * 分组筛选器数据
     */
    public static Map<String, List<FilterListFilter>> groupByFilterType(List<FilterListFilter> filterList) {
        // The returned map always has the three keys "filter", "tableFilter" and
        // "tableGroupFilter", each possibly empty. Entries are mutated in place: their component
        // id, condition type and value may be rewritten.
        Map<String, List<FilterListFilter>> filters = new HashMap<>();
        List<FilterListFilter> filterComList = new ArrayList<>();
        List<FilterListFilter> tableFilterList = new ArrayList<>();
        List<FilterListFilter> tableGroupFilterList = new ArrayList<>();
        Map<String, LayoutComponentEntity> components = new HashMap<>();

        for (FilterListFilter filterListFilter : filterList) {
            String conditionComId = Util.null2String(filterListFilter.getConditionComId());
            // A table filter's id has the form realId_type. For example "123_group" gives
            // realComId "123" and type "group", while "123_" splits to just ["123"] and so falls
            // back to "filter". Anything after a second underscore is ignored.
            if (conditionComId.contains("_")) {
                String[] comIdString = conditionComId.split("_");
                String filterType = comIdString.length > 1 ? comIdString[1] : "filter";
                String realComId = comIdString[0];
                // The component is cached per real id, so several filters aimed at the same table
                // load its layout only once per call. A null lookup result is cached too, and
                // tableFilterSpecialHandle then reads it as an empty config.
                LayoutComponentEntity component = components.containsKey(realComId) ? components.get(realComId) :
                        ServiceUtil.layoutComponentDao().getComponentById(realComId, TenantContext.getCurrentTenantKey());
                components.put(realComId, component);
                // The bare component id replaces the composite one on the input object, so later
                // stages see only the real id.
                filterListFilter.setConditionComId(realComId);
                // 连接方式为空时默认为and
                if (Util.isEmpty(filterListFilter.getConditionType())) {
                    filterListFilter.setConditionType("and");
                }
                // Group filters can expand into two entries, so addAll is used rather than add.
                if ("group".equals(filterType)) {
                    // 表格分组筛选插件得筛选逻辑与普通筛选器不同
                    tableGroupFilterList.addAll(noGroupFilterHandle(filterListFilter));
                } else {
                    // Rewrites the value from the table's search settings before the filter is
                    // queued.
                    tableFilterSpecialHandle(filterListFilter, component);
                    tableFilterList.add(filterListFilter);
                }
            } else {
                // Ids with no underscore, including a null id (read as ""), go to the plain filter
                // bucket unchanged.
                filterComList.add(filterListFilter);
            }
        }
        // All three keys are put even when their lists are empty, so callers can read any of them
        // without a null check.
        filters.put("filter", filterComList);
        filters.put("tableFilter", tableFilterList);
        filters.put("tableGroupFilter", tableGroupFilterList);
        return filters;
    }
    /**
     * 获取表单自相关分组表格->高级搜索默认分组筛选自定义条件
     */
    public static Map<String,Map<String, FilterTree>> getAdvancedSearchGroupCustomFilterByComponents(List<LayoutComponentEntity> components, String filterType) {
        // Reads searchConditions.groupFilters when filterType is "group", otherwise
        // searchConditions.commonFilters, and uses only the GroupCustom entries. Unlike the chart
        // and FilterCondition readers, each option maps to a single-entry map keyed by the bare
        // dataset id, not by the composite key. A later option with the same id overwrites an
        // earlier one, and a null component list gives an empty map.
        Map<String,Map<String, FilterTree>> result = new HashMap<>();
        if(components == null){
            return result;
        }
        for (LayoutComponentEntity component : components) {
            Map<String, Object> config = Optional.ofNullable(component.getConfigMap()).orElse(new HashMap<>());
            // When a component has no dataset, its option conditions are still parsed but nothing
            // is stored for them.
            Map<String, Object> dataset = config.containsKey("dataset")?(Map<String, Object>)config.get("dataset"):null;
            Map<String, Object> conditionFilter = config.containsKey("searchConditions")?(Map<String, Object>)config.get("searchConditions"):new HashMap<>();
            List<Map<String, Object>> commonFilters = new ArrayList<>();
            if ("group".equals(filterType)) {
                commonFilters = conditionFilter.containsKey("groupFilters") ? (List<Map<String, Object>>) conditionFilter.get("groupFilters") : new ArrayList<>();
            } else {
                commonFilters = conditionFilter.containsKey("commonFilters") ? (List<Map<String, Object>>) conditionFilter.get("commonFilters") : new ArrayList<>();
            }
            for (Map<String, Object>  commonFilter : commonFilters) {
                String componentKey = Util.null2String(commonFilter.get("componentKey"));
                if(componentKey.equals("GroupCustom")) {
                    Map<String, Object> listFilterDefaultSets = commonFilter.containsKey("listFilterDefaultSets")?(Map<String, Object>)commonFilter.get("listFilterDefaultSets"):new HashMap<>();
                    List<Map<String, Object>> listGroupSets = Objects.isNull(listFilterDefaultSets.get("listGroupSets")) ? new ArrayList<>() :(List<Map<String, Object>>)listFilterDefaultSets.get("listGroupSets");
                    if(CollectionUtils.isNotEmpty(listGroupSets)) {
                        for (Map<String, Object> listGroupSet : listGroupSets) {
                            String optionId = Util.null2String(listGroupSet.get("id"));
                            String conditionDataString = Util.null2String(listGroupSet.get("conditionData"));
                            if(Util.isNotEmpty(conditionDataString)) {
                                FilterTree conditionData = JSONUtil.parse(conditionDataString, FilterTree.class);
                                if(dataset!=null && conditionData!=null){
                                    // isNotFalse maps null and true to true, so filterIsNull
                                    // defaults to true unless the parsed tree explicitly says
                                    // false.
                                    boolean filterIsNull = BooleanUtils.isNotFalse(conditionData.getFilterIsNull());
                                    conditionData.setFilterIsNull(filterIsNull);
                                    // The tree is completed with an empty parent node; a null
                                    // result is not stored.
                                    FilterTree conditionFilterTree = ConverterUtil.makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder().filter(conditionData).parentNode("").build());
                                    if(conditionFilterTree != null) {
                                        // ImmutableMap makes the inner map read-only for callers.
                                        result.put(optionId, ImmutableMap.of(Util.null2String(dataset.get("id")), conditionFilterTree));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 表格筛选器得特殊处理
     */
    private static void tableFilterSpecialHandle(FilterListFilter filterListFilter, LayoutComponentEntity component) {
        // Only the first filter field of the filter is checked against the table's commonFilters,
        // and the value is rewritten only when that field's listFilterDefaultSets.optionEnable is
        // 1. A null component gives an empty config, so the value stays as it is.
        Map<String, Object> config = Optional.ofNullable(component).map(LayoutComponentEntity::getConfigMap).orElse(new HashMap<>());
        Map<String, Object> conditionFilter = config.containsKey("searchConditions") ? (Map<String, Object>) config.get("searchConditions") : new HashMap<>();
        List<Map<String, Object>> commonFilters = conditionFilter.containsKey("commonFilters") ? (List<Map<String, Object>>) conditionFilter.get("commonFilters") : new ArrayList<>();
        // On duplicate fieldId entries the merge function keeps the first one.
        Map<String, Map<String, Object>> idToFilter = commonFilters.stream().collect(Collectors.toMap(filter -> Util.null2String(filter.get("fieldId")), filter -> filter, (k1, k2) -> k1));
        List<FilterField> filterFields = filterListFilter.getFilterFields();
        if (CollectionUtils.isNotEmpty(filterFields)) {
            FilterField filterField = filterFields.get(0);
            String fieldId = Util.null2String(filterField.getId());
            Map<String, Object> fieldFilter = idToFilter.get(fieldId);
            if (Objects.nonNull(fieldFilter)) {
                Object filterValue = filterListFilter.getObjValue();
                Map<String, Object> filterDefaultSets = fieldFilter.containsKey("listFilterDefaultSets") ? (Map<String, Object>) fieldFilter.get("listFilterDefaultSets") : new HashMap<>();
                int optionEnable = Util.getIntValue(filterDefaultSets.get("optionEnable"));
                String componentKey = Util.null2String(fieldFilter.get("componentKey"));
                // Date and time fields with options send a list such as ["a","b"], which becomes
                // the text "a,b". A one-element list ["a"] becomes "a,", and values that are not
                // lists are left as they are.
                if (("DateComponent".equalsIgnoreCase(componentKey) || "timeComponent".equalsIgnoreCase(componentKey)) && optionEnable == 1) {
                    if (filterValue instanceof List) {
                        List filterValueList = (List) filterValue;
                        String startDate = filterValueList.size() > 0 ? Util.null2String(filterValueList.get(0)) : "";
                        String endDate = filterValueList.size() > 1 ? Util.null2String(filterValueList.get(1)) : "";
                        filterListFilter.setObjValue(startDate + "," + endDate);
                    }
                } else if (("NumberComponent".equalsIgnoreCase(componentKey) || "Money".equalsIgnoreCase(componentKey)) && 1 == optionEnable) {
                    // For number and money fields the first list element is an option id, looked
                    // up in listFilterSets. A matching entry with scope {min:10, max:100} turns
                    // the value into "10,100", and a missing max gives "10,". If several entries
                    // share the id the last one wins, and with no match the value is unchanged.
                    List<Map<String, Object>> listGroupSets = Objects.isNull(filterDefaultSets.get("listFilterSets")) ? new ArrayList<>() : (List<Map<String, Object>>) filterDefaultSets.get("listFilterSets");
                    if(filterValue instanceof List) {
                        List filterValueList = (List) filterValue;
                        String valueString = filterValueList.size() > 0 ? Util.null2String(filterValueList.get(0)) : "";
                        for (Map<String, Object>  listGroupSet : listGroupSets) {
                            if(valueString.equals(Util.null2String(listGroupSet.get("id")))){
                                Map<String, Object> scope = listGroupSet.containsKey("scope") ? (Map<String, Object>) listGroupSet.get("scope") : new HashMap<>();
                                filterListFilter.setObjValue(Util.null2String(scope.get("min")) + "," +  Util.null2String(scope.get("max")));
                            }
                        }
                    }
                } else if ("Employee".equals(componentKey) && 1 == optionEnable) {
                    // The value must be the exact name of an EmployeeRelation constant; it is then
                    // replaced with comma-joined employee ids resolved relative to the current
                    // employee.
                    if (EnumUtils.isValidEnum(EmployeeRelation.class, Util.null2String(filterValue))) {
                        filterListFilter.setObjValue(getEmployeeValues(EmployeeRelation.valueOf(Util.null2String(filterValue)), UserUtils.getCurrentEmp()));
                    }
                }
            }
        }
    }

    private static String getEmployeeValues(EmployeeRelation employeeRelation, SimpleEmployee user) {
        // Resolves a relation to employee ids through the HRM services and joins them with commas.
        // A null relation and chooseEmp both return "". Any relation not handled below, or a
        // lookup that finds nobody, returns "-1".
        String employeeValues = "";
        List<Long> employeeIds = new ArrayList<>();
        if (Objects.isNull(employeeRelation)) {
            return "";
        }
        if (employeeRelation == EmployeeRelation.dep) {
            // dep: employees of the user's target department only.
            Long depId = ServiceUtil.permissionHrmSource().getTargetDepId(user.getId(), user.getTenantKey());
            employeeIds = ServiceUtil.hrmCommonEmployeeService().getEmployeeIdsByTenantDepts(Arrays.asList(depId), user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.depContainSub) {
            Long depId = ServiceUtil.permissionHrmSource().getTargetDepId(user.getId(), user.getTenantKey());
            // depContainSub: a null child list counts as empty, and the user's own department is
            // added so the lookup covers it as well as its children.
            List<SimpleDepartment> childDeps = Optional.ofNullable(ServiceUtil.hrmCommonDepartmentService()
                    .getChildDepartment(user.getTenantKey(), depId, false)).orElse(new ArrayList<>(1));
            List<Long> childDepIds = childDeps.stream().map(IdEntity::getId).collect(Collectors.toList());
            childDepIds.add(depId);
            employeeIds = ServiceUtil.hrmCommonEmployeeService().getEmployeeIdsByTenantDepts(childDepIds, user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.comp) {
            Long compId = ServiceUtil.permissionHrmSource().getTargetSubComId(user.getId(), user.getTenantKey());
            // comp: employees of the user's target subcompany.
            employeeIds = ServiceUtil.hrmCommonEmployeeService().findListBySubcompanyId(Arrays.asList(compId), user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.compContainSub) {
            Long compId = ServiceUtil.permissionHrmSource().getTargetSubComId(user.getId(), user.getTenantKey());
            // compContainSub: the ids of the departments returned for the subcompany, plus the
            // subcompany id itself, are passed to the subcompany employee lookup.
            List<HrmDepartment> childComps = ServiceUtil.hrmCommonDepartmentPlusService().findChildsBySubcompanyId(compId, true, user.getTenantKey());
            List<Long> childDepIds = childComps.stream().map(HrmDepartment::getId).collect(Collectors.toList());
            childDepIds.add(compId);
            employeeIds = ServiceUtil.hrmCommonEmployeeService().findListBySubcompanyId(childDepIds, user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.emp) {
            employeeIds = Arrays.asList(user.getId());
        } else if (employeeRelation == EmployeeRelation.superior) {
            // superior: with no manager the list stays empty and the result becomes "-1".
            Long manager = ServiceUtil.hrmCommonEmployeeService().getManager(user.getTenantKey(), user.getId());
            if (Objects.nonNull(manager)) {
                employeeIds.add(manager);
            }
        } else if (employeeRelation == EmployeeRelation.subordinates) {
            List<Long> underlings = ServiceUtil.hrmCommonEmployeeService().getUnderling(user.getTenantKey(), user.getId());
            if (CollectionUtils.isNotEmpty(underlings)) {
                employeeIds.addAll(underlings);
            }
        } else if (employeeRelation == EmployeeRelation.chooseEmp) {
            return "";
        }

        if (CollectionUtils.isNotEmpty(employeeIds)) {
            // Ids that are not positive are dropped; if none is left, the result is "-1" too.
            employeeIds = employeeIds.stream().filter(id -> Util.getLongValue(id) > 0).collect(Collectors.toList());
            // For example, ids [5, 0, 7] keep 5 and 7 and give "5,7".
            employeeValues = employeeIds.isEmpty() ? "-1" : StringUtils.join(employeeIds, ",");
        } else {
            employeeValues = "-1";
        }
        return employeeValues;
    }

    /**
     * 表单自相关分组筛选器不同处理
     */
    private static List<FilterListFilter> noGroupFilterHandle(FilterListFilter filterMap) {
        // Returns one or two filters. An empty value is passed through unchanged. A value that
        // contains the text "-2" anywhere is read as asking for empty values: on its own it
        // becomes a single isNull filter. Mixed with other options, as in "3,-2", the original is
        // kept with condition "or" and its value still "3,-2", and an isNull copy with condition
        // "or" is added, so rows match the listed options or an empty field.
        List<FilterListFilter> noGroupFilterList = new ArrayList<>();
        String filterValue = Util.null2String(filterMap.getObjValue());
        if (Util.isEmpty(filterValue)) {
            noGroupFilterList.add(filterMap);
            return noGroupFilterList;
        }
        if (filterValue.contains("-2")) {
            String[] values = filterValue.split(",");
            if (values.length > 1) {
                filterMap.setConditionType("or");
                noGroupFilterList.add(filterMap);
                // The JSON round trip gives an independent copy, so turning it into isNull leaves
                // the original filter untouched.
                FilterListFilter noGroupFilterMap = JSONUtil.parse(JSONUtil.stringify(filterMap), FilterListFilter.class);
                //添加一个筛选空值得筛选项
                noGroupFilterMap.setObjValue("isNull");
                noGroupFilterMap.setFuncType("isNull");
                noGroupFilterMap.setConditionType("or");
                noGroupFilterList.add(noGroupFilterMap);
            } else {
                //只筛选空值
                filterMap.setObjValue("isNull");
                filterMap.setFuncType("isNull");
                noGroupFilterList.add(filterMap);
            }
            return noGroupFilterList;
        } else {
            //没有-2空值筛选，正常处理
            noGroupFilterList.add(filterMap);
            return noGroupFilterList;
        }
    }

    /**
     * 将filterList转为FilterTree
     *
     * @param classificationFilter key:optionId    value: key:dataset  value: FilterTree
     */
    public static FilterTree getFilterTreeFromFilterListCondition(String datasetId, List<FilterListFilter> filterMapList, Map<String, Map<String, FilterTree>> classificationFilter) {
        // Each filter is routed into the and-list or the or-list by its condition type. The
        // and-group and or-group keys are generated before the loop because field nodes built
        // inside it record them as their parent node.
        List<FilterTree> andDatas = new ArrayList<>();
        List<FilterTree> orDatas = new ArrayList<>();
        String andKey = Util.null2String(IdGenerator.generate());
        String orKey = Util.null2String(IdGenerator.generate());
        for (FilterListFilter filterListFilter : filterMapList) {
            String dataType = Util.null2String(filterListFilter.getDataType());
            String funcType = Util.null2String(filterListFilter.getFuncType());
            // Entries with an empty value are skipped unless their raw operator is isNull or
            // isNotNull, which need no value. The check uses the operator as sent, before
            // convertFuncType runs.
            if (!Util.isNotEmpty(filterListFilter.getObjValue()) && !funcType.equals("isNull") && !funcType.equals("isNotNull")) {
                continue;
            }
            // Entries whose dataType is neither field nor classification (case-insensitive)
            // contribute nothing.
            if ("field".equalsIgnoreCase(dataType)) {
                fieldValueFilter(andDatas, orDatas, andKey, orKey, filterListFilter);
            } else if ("classification".equalsIgnoreCase(dataType)) {
                classificationFilter(datasetId, classificationFilter, andDatas, orDatas, filterListFilter);
            }
        }
        // and筛选
        FilterTree andFilter = new FilterTree();
        FilterTree orFilter = new FilterTree();
        // A group is filled only when its list has entries; otherwise it stays a bare FilterTree
        // and is merged as it is. The and-group gets relationship "1" and the or-group "0".
        if (andDatas.size() > 0) {
            // Null nodes returned by the converters are removed before the list is attached.
            andDatas.removeIf(Objects::isNull);
            andFilter.setKey(andKey);
            andFilter.setIsParent(true);
            andFilter.setRelationship("1");
            andFilter.setParentNode("");
            andFilter.setDatas(andDatas);
        }
        // or筛选
        if (orDatas.size() > 0) {
            orDatas.removeIf(Objects::isNull);
            orFilter.setKey(orKey);
            orFilter.setIsParent(true);
            orFilter.setRelationship("0");
            orFilter.setParentNode("");
            orFilter.setDatas(orDatas);
        }
        // The two groups are merged into a fresh root, so the result is always a new FilterTree
        // even when both lists are empty.
        return new FilterTree().merge(andFilter).merge(orFilter);
    }


    private static void classificationFilter(String datasetId, Map<String, Map<String, FilterTree>> classificationFilter, List<FilterTree> andDatas, List<FilterTree> orDatas, FilterListFilter filterListFilter) {
        // The value is a comma-separated list of option ids. Each known option contributes its
        // tree for datasetId, merged with relationship "0", the same code the or-group uses.
        // Option ids missing from the map are skipped. datasetId must match the inner keys of the
        // map: the composite key for chart and FilterCondition sources, the bare dataset id for
        // the advanced-search source.
        String value = Util.null2String(filterListFilter.getObjValue());
        String conditionType = Util.null2String(filterListFilter.getConditionType());
        // Any condition type other than "and", ignoring case, including an empty one, puts the
        // result in the or-list.
        boolean isAnd = "and".equalsIgnoreCase(conditionType);
        String[] options = value.split(",");
        if (options.length >= 1) {
            FilterTree multiSelectFilterTree = new FilterTree();
            for (String option : options) {
                Map<String, FilterTree> filter = classificationFilter.get(option);
                if (filter != null) {
                    multiSelectFilterTree = multiSelectFilterTree.merge(filter.get(datasetId), "0");
                }
            }
            if (isAnd) {
                andDatas.add(multiSelectFilterTree);
            } else {
                orDatas.add(multiSelectFilterTree);
            }
        }
    }

    private static void fieldValueFilter(List<FilterTree> andDatas, List<FilterTree> orDatas, String andKey, String orKey, FilterListFilter filterListFilter) {
        // Builds one node per filter field, every node using the same filter's operator and
        // condition type. value is reassigned inside the loop by the date, cascade and image or
        // file steps, so each later field starts from the previous field's rewritten value, not
        // the raw one.
        String value = Util.null2String(filterListFilter.getObjValue());
        String conditionType = Util.null2String(filterListFilter.getConditionType());
        boolean isAnd = "and".equalsIgnoreCase(conditionType);
        List<FilterField> filterFields = filterListFilter.getFilterFields();
        if (filterFields != null && filterFields.size() > 0) {
            for (FilterField filterField : filterFields) {
                String fieldType = Util.null2String(filterField.getType());
                String objId = Util.null2String(filterField.getObjId());
                // When fieldName is empty, the field's name is used instead.
                String fieldName = Util.null2String(filterField.getFieldName());
                if ("".equals(fieldName)) {
                    fieldName = Util.null2String(filterField.getName());
                }
                String formatType = Util.null2String(filterField.getFormatType());
                String compType = Util.null2String(filterField.getCompType());
                String fieldAlias = Util.null2String(filterField.getShortKey());
                // 字段是否是日期
                boolean isDate = QueryFilterBiz.judgeDate(fieldType, compType);
                // 字段是否是数字
                boolean isNumber = QueryFilterBiz.judgeNumber(fieldType, compType);
                // 字段是否是下拉
                boolean isSelect = QueryFilterBiz.judgeSelect(fieldType, compType);
                // 字段是否是浏览框
                boolean isBrowser = QueryFilterBiz.judgeBrowser(fieldType, compType);
                // 字段是否是文本
                boolean isText = QueryFilterBiz.judgeText(fieldType, compType);
                // 字段是否是占位符
                boolean isPlaceholder = "Placeholder".equalsIgnoreCase(fieldType);
                // The raw operator is mapped through convertFuncType, which also receives whether
                // the field is numeric.
                String funcType = QueryFilterBiz.convertFuncType(Util.null2String(filterListFilter.getFuncType()), isNumber);
                value = QueryFilterBiz.handleDateValue(value, fieldType, formatType, funcType);
                // 级联
                if (QueryFilterBiz.judgeCascade(fieldType, compType)) {
                    // Cascade values are rebuilt from the raw object value, not the string, as
                    // area or cascader paths and joined with commas.
                    Object conditionValue = filterListFilter.getObjValue();
                    ArrayList<String> values = new ArrayList<String>();
                    if (QueryFilterBiz.judgeArea(fieldType, compType)) {
                        QueryFilterBiz.handleAreaValue(values, conditionValue);
                    } else {
                        QueryFilterBiz.handleCascaderValue(values, conditionValue);
                    }
                    value = String.join(",", values);
                }
                // 图片和附件docid转fileid
                if (ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(compType) ||
                        ComponentKeyAndDesc.FileComponent.getComponentKey().equals(compType)) {
                    Object conditionValue = filterListFilter.getObjValue();
                    // The bean is fetched at call time because these methods are static and
                    // receive no injected dependencies.
                    HandleDocId2FileId handleDocId2FileId = I18nContextUtil.getBean(HandleDocId2FileId.class);
                    value = handleDocId2FileId.handle(Util.null2String(conditionValue));
                }
                // Default operator when none is given: aggregate for select and browser fields, eq
                // for number and date fields, contains for the rest. Select or browser is tested
                // first, so a field that is both select and number gets aggregate.
                if (Util.isEmpty(funcType)) {
                    if (isSelect || isBrowser) {
                        funcType = FuncType.AGGREGATE.value();
                    } else if (isNumber || isDate) {
                        funcType = FuncType.EQ.value();
                    } else {
                        funcType = FuncType.CONTAINS.value();
                    }
                }
                // Empty and not-empty operators produce a value-less null node.
                if (FuncType.EMPTY.value().equalsIgnoreCase(funcType) || FuncType.NEMPTY.value().equalsIgnoreCase(funcType)) {
                    if (isAnd) {
                        andDatas.add(getNullTreeCondition(objId, fieldName, fieldType, funcType, fieldAlias));
                    } else {
                        orDatas.add(getNullTreeCondition(objId, fieldName, fieldType, funcType, fieldAlias));
                    }
                } else if (!isPlaceholder && (isSelect || isBrowser || ((isNumber || isDate) && value.indexOf(",") > -1))) {
                    //渲染为聚合过滤
                    if (isAnd) {
                        // Aggregate nodes are used for all select and browser fields, and for
                        // number or date fields whose value holds a comma, such as the range
                        // "10,20". Placeholder fields never take this branch.
                        andDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, andKey, objId, fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));
                    } else {
                        orDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, orKey, objId, fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));
                    }
                } else if (isText && (FuncType.CONTAINS.value().equals(funcType) || FuncType.UNCONTAINS.value().equals(funcType)) && (value.contains(" ") || value.contains("+"))) {
                    // 模糊匹配的值包含空格或者加号时，渲染为聚合过滤
                    if (isAnd) {
                        // Text fields using contains or uncontains take the aggregate path when
                        // the value holds a space or a plus, as in "a b".
                        andDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, andKey, objId, fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));
                    } else {
                        orDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, orKey, objId, fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));
                    }
                } else {
                    if (isAnd) {
                        // Every other case becomes a single plain condition node under the group
                        // key.
                        andDatas.add(generateNodeByCondition(objId, fieldName, fieldType, funcType, value, andKey, null, true, true, fieldAlias, ""));
                    } else {
                        orDatas.add(generateNodeByCondition(objId, fieldName, fieldType, funcType, value, orKey, null, true, true, fieldAlias, ""));
                    }
                }
            }
        }
    }

    /**
     * 生成空值过滤项
     *
     * @param objId      实体对象id
     * @param fieldName  字段名
     * @param fieldType  字段类型
     * @param funcType   操作符
     * @param fieldAlias 结果字段别名
     * @return 过滤项
     */
    private static FilterTree getNullTreeCondition(String objId, String fieldName, String fieldType, String funcType,
            String fieldAlias) {
        // The node's type is "null", with isNull true for the empty operator and false for
        // not-empty. It gets an empty Condition and its own key, but no parent node.
        FilterTree convertedItem = new FilterTree();
        if (Util.isNotEmpty(objId)) {
            convertedItem.setObjId(objId);
        }
        convertedItem.setIsParent(false);
        convertedItem.setFieldType(fieldType);
        convertedItem.setFieldAlias(fieldAlias);
        convertedItem.setType("null");
        convertedItem.setIsNull(FuncType.EMPTY.value().equalsIgnoreCase(funcType));
        convertedItem.setFieldName(fieldName);
        convertedItem.setKey(Util.null2String(IdGenerator.generate()));
        convertedItem.setConditions(new Condition());
        return convertedItem;
    }

    /**
     * 生成filter的内容项
     *
     * @param objId       实体对象id
     * @param fieldName   字段名
     * @param fieldType   字段类型
     * @param funcType    操作符
     * @param value       过滤值
     * @param parentNode  所在分组
     * @param type        为formField时，表示字段比较过滤项
     * @param fieldAlias  结果字段别名
     * @param compareFormFieldAlias 与[type=formField]配合使用，用于字段比较，比较符右侧查询结果字段别名
     * @return 过滤项
     */
    public static FilterTree generateNodeByCondition(String objId, String fieldName, String fieldType, String funcType, String value, String parentNode, String type, boolean mainField, boolean tableFieldMainField, String fieldAlias, String compareFormFieldAlias) {
        // A date field compared with any operator other than eq, gt, gte, lt, lte or range is
        // relabelled as a string field, so for example a contains filter on a date is compared as
        // text. Field-comparison nodes (type formField) keep their type. mainField is always set;
        // tableFieldMainField is set only for formField nodes.
        FilterTree convertedItem = new FilterTree();
        Condition conditions = new Condition();
        if (!"formField".equals(type) && EtFieldType.DATE.value().equalsIgnoreCase(fieldType)) {
            if (!(FuncType.EQ.value().equalsIgnoreCase(funcType) || FuncType.GT.value().equalsIgnoreCase(funcType)
                    || FuncType.GTE.value().equalsIgnoreCase(funcType) || FuncType.LT.value().equalsIgnoreCase(funcType)
                    || FuncType.LTE.value().equalsIgnoreCase(funcType) || FuncType.RANGE.value().equalsIgnoreCase(funcType))) {
                fieldType = EtFieldType.STRING.value();
                conditions = getCondition(funcType, value, type, compareFormFieldAlias);
            } else {
                conditions = getCondition(funcType, value, type, compareFormFieldAlias);
            }
        } else {
            conditions = getCondition(funcType, value, type, compareFormFieldAlias);
        }

        if (Util.isNotEmpty(objId)) {
            convertedItem.setObjId(objId);
        }
        // The parent node is set only when non-empty, so callers passing "" get a node with no
        // parent.
        if (Util.isNotEmpty(parentNode)) {
            convertedItem.setParentNode(parentNode);
        }
        convertedItem.setIsParent(false);
        // Each node gets a fresh generated key, so two calls with equal inputs still give distinct
        // nodes.
        convertedItem.setKey(Util.null2String(IdGenerator.generate()));
        convertedItem.setFieldName(fieldName);
        convertedItem.setFieldType(fieldType);
        convertedItem.setType("condition");
        convertedItem.setConditions(conditions);
        convertedItem.setMainField(mainField);
        convertedItem.setFieldAlias(fieldAlias);
        if ("formField".equals(type)) {
            convertedItem.setTableFieldMainField(tableFieldMainField);
        }
        return convertedItem;
    }

    private static Condition getCondition(String funcName, String value, String type, String compareFormFieldAlias) {
        // For a formField comparison the value is moved into fieldValue and value is set to "",
        // since the right side is another field, not a literal. The alias of the compared field is
        // set only when it is non-empty.
        Condition condition = new Condition();
        condition.setFunc(funcName);
        condition.setValue(value);
        if ("formField".equals(type)) {
            condition.setFieldValue(value);
            condition.setValue("");
            condition.setType("formField");
        }
        if (Util.isNotEmpty(compareFormFieldAlias)) {
            condition.setFieldValueAlias(compareFormFieldAlias);
        }
        return condition;
    }

    /**
     * 翻译图表中的分类筛选
     */
    private static Map<String, Map<String, FilterTree>> getClassificationFilterByChart(Map<String, Object> config) {
        // Reads the GroupCustom entries of searchConditions.commonFilters. Each listGroupSet id
        // maps to a map holding at most one tree, keyed by the chart's composite dataset key.
        // Options without condition data, or whose completed tree is empty, are still recorded
        // with an empty inner map, and a later option with the same id replaces an earlier one.
        Map<String, Map<String, FilterTree>> result = new HashMap<>();
        if (config != null && !config.isEmpty()) {
            if (config.containsKey("searchConditions")) {
                Map<String, Object> searchConditions = (Map<String, Object>) config.get("searchConditions");
                Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
                // datasetId, type, groupId and dataGroupMemoTime together form the key that
                // classificationFilter later looks up.
                String datasetId = Util.null2String(dataset.get("id"));
                String datasourceType = Util.null2String(dataset.get("type"));
                String groupId = Util.null2String(dataset.get("groupId"));
                String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));
                List<Map<String, Object>> commonFilters = (List<Map<String, Object>>) searchConditions.get("commonFilters");
                for (Map<String, Object> commonFilter : commonFilters) {
                    String componentKey = Util.null2String(commonFilter.get("componentKey"));
                    if ("GroupCustom".equals(componentKey)) { // 自定义分组
                        Map<String, Object> listFilterDefaultSets = Optional.ofNullable((Map<String, Object>) commonFilter.get("listFilterDefaultSets")).orElse(new HashMap<>(1));
                        List<Map<String, Object>> listGroupSets = Optional.ofNullable((List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets")).orElse(new ArrayList<>(1));
                        for (Map<String, Object> listGroupSet : listGroupSets) {
                            String id = Util.null2String(listGroupSet.get("id"));
                            // key: datasetType_groupId_objId filter: FilterTree
                            Map<String, FilterTree> datasetToFilter = new HashMap<>();
                            String conditionData = Util.null2String(listGroupSet.get("conditionData"));
                            // Only the exact text "false" turns filterIsNull off; a missing value
                            // or "true" keeps it on.
                            boolean filterIsNull = !"false".equals(Util.null2String(listGroupSet.get("filterIsNull")));
                            if (Util.isNotEmpty(conditionData)) {
                                FilterTree ft = JSONUtil.parse(conditionData, FilterTree.class);
                                if (ft != null) {
                                    ft.setFilterIsNull(filterIsNull);
                                }
                                FilterTree filters = ConverterUtil.makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder().filter(ft).parentNode("").build());
                                // Null or empty trees are not stored for the dataset.
                                if (filters != null && !filters.isEmpty()) {
                                    datasetToFilter.put(getUniqueDatasetKey(datasourceType, groupId, datasetId, dataGroupMemoTime), filters);
                                }
                            }
                            result.put(id, datasetToFilter);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 翻译仪表盘中的分类筛选
     */
    private static Map<String, Map<String, FilterTree>> getClassificationFilterByConditions(List<Map<String, Object>> configs) {
        // Only configs that have a filterField list are read, and within them only fields whose
        // actionType is "classification". Each filter option can carry several conditions for
        // different datasets, so its inner map can hold one tree per composite dataset key.
        // Conditions without a dataset are skipped.
        Map<String, Map<String, FilterTree>> result = new HashMap<>();
        if (configs != null && configs.size() != 0) {
            for (Map<String, Object> config : configs) {
                if (!config.containsKey("filterField")) {
                    continue;
                }
                List<Map<String, Object>> filterFields = (List<Map<String, Object>>) config.get("filterField");
                for (Map<String, Object> filterField : filterFields) {
                    String actionType = Util.null2String(filterField.get("actionType"));
                    if ("classification".equals(actionType)) {
                        Map<String, Object> fieldData = (Map<String, Object>) filterField.get("fieldData");
                        List<Map<String, Object>> filterOpts = (List<Map<String, Object>>) fieldData.get("filterOpts");
                        for (Map<String, Object> filterOpt : filterOpts) {
                            String id = Util.null2String(filterOpt.get("id"));
                            Map<String, FilterTree> datasetToFilter = new HashMap<>();
                            List<Map<String, Object>> conditionData = (List<Map<String, Object>>) filterOpt.get("conditionData");
                            for (Map<String, Object> condition : conditionData) {
                                Map<String, Object> dataset = (Map<String, Object>) condition.get("dataset");
                                if (dataset == null) {
                                    continue;
                                }
                                String objId = Util.null2String(dataset.get("id"));
                                String type = Util.null2String(dataset.get("type"));
                                String groupId = Util.null2String(dataset.get("groupId"));
                                String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));
                                // As in the chart reader, filterIsNull stays true unless the
                                // condition holds the text "false".
                                boolean filterIsNull = !"false".equals(Util.null2String(condition.get("filterIsNull")));
                                Map<String, Object> filters = (Map<String, Object>) condition.get("filters");
                                FilterTree filterTree = FilterTree.from(filters);
                                if (filterTree != null) {
                                    filterTree.setFilterIsNull(filterIsNull);
                                }
                                // Unlike the chart reader, no parent node is passed when
                                // completing the tree.
                                filterTree = ConverterUtil.makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder().filter(filterTree).build());
                                // Storing depends on the raw filters map being non-empty, not on
                                // the completed tree.
                                if (filters != null && !filters.isEmpty()) {
                                    datasetToFilter.put(getUniqueDatasetKey(type, groupId, objId, dataGroupMemoTime), filterTree);
                                }
                            }
                            result.put(id, datasetToFilter);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Joins the parts with underscores, for example ("t","g","o","") gives "t_g_o" and
     * ("t","g","o","m") gives "t_g_o_m". The memo time is appended only when it is non-empty, so
     * the same dataset with and without one yields different keys.
     */
    public static String getUniqueDatasetKey(String type, String groupId, String objId, String dataGroupMemoTime) {
        if (Util.isEmpty(dataGroupMemoTime)) {
            return String.format("%s_%s_%s", type, groupId, objId);
        }
        return String.format("%s_%s_%s_%s", type, groupId, objId, dataGroupMemoTime);
    }

}
