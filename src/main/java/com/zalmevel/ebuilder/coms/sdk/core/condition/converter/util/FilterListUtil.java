/*
 * Turns a dataset's filter-list entries into a single FilterTree of query conditions.
 * filterListToFilterTree collects the component ids the entries reference and loads those
 * component configs through the local DAO or an RPC call. It then splits the entries by the suffix
 * after "_" in conditionComId into plain filter conditions, advanced-search conditions and
 * classification-search conditions. Each group is matched against option trees read from the
 * component configs and turned into nodes by fieldValueFilter, classificationFilter or
 * customFilter. Those nodes are hung under one and-parent and one or-parent, and the three results
 * are merged. The helpers share no static state but rewrite the passed FilterListFilter objects
 * and lists in place, so groupByFilterType has to run before components are looked up by id.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util;

import com.google.common.collect.ImmutableMap;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.mybatis.permission.source.PermissionHrmSource;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.ComponentUtil;
import com.zalmevel.ebuilder.common.util.FieldUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.PublishKitUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.api.rest.ComponentRest;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto.ConfigFilterMakeUpDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto.FilterListParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.ConditionParserFactory;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto.ParseToFilterFieldsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.SqlHttpCondition;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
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
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.springframework.stereotype.Service;

/**
 * Declared as a Spring service, yet every method is static. The Spring beans it calls (DAO, HRM
 * services, parser factory) are fetched on each call through EbuilderSpringUtils.getBean rather
 * than injected.
 */
@Service
public class FilterListUtil {

    /**
     * 将dataset中的FilterList条件转换过滤树
     */
    public static FilterTree filterListToFilterTree(FilterListParamsDto params) {
        Dataset dataset = params.getDataset();
        String currentTenantKey = params.getCurrentTenantKey();
        NestedStopWatch stopWatch = params.getStopWatch();

        List<FilterListFilter> filterListFilters = params.getFilterListFilters();
        // fieldFilter is passed only to the advanced-search and classification stages; the plain
        // filter stage below passes null in its place.
        Map<String, String> fieldFilter = params.getFieldFilter();

        FilterTree conditionFilter = new FilterTree();
        // Each conditionComId is cut at its first "_" so only the component id remains, e.g.
        // "c1_group" gives "c1" and "c2" stays "c2". Empty ids are dropped, but a repeated id is
        // kept.
        List<String> compIds = filterListFilters.stream().map(filterListFilter -> Util.null2String(filterListFilter.getConditionComId()).split("_")[0]).filter(Util::isNotEmpty).collect(Collectors.toList());

        // 排除当前组件id
        String currentCompId = params.getCompId();
        // Without remote invocation the current component's id is always dropped from the lookup
        // list. With remote invocation it is dropped only when searchConditions were passed in,
        // because the block below then builds that component from the parameters; otherwise its
        // config is fetched over RPC like the others.
        if (BooleanUtils.isNotTrue(params.getRemoteInvocation())) {
            compIds.removeIf(item -> item.equals(currentCompId));
        } else {
            compIds.removeIf(item -> item.equals(currentCompId) && Util.isNotEmpty(params.getSearchConditions()));
        }

        // 根据id获取组件配置
        List<LayoutComponentEntity> conditionComponents = getComponents(compIds, currentTenantKey, params.getRemoteInvocation(), dataset, params.getPageId(), stopWatch);
        // Collectors.toMap throws IllegalStateException if two loaded entities share an id. Ids
        // that were not found are simply absent from the map, so entries pointing at them later
        // resolve to no component.
        Map<String, LayoutComponentEntity> allConditionCompsIdMap =
            conditionComponents.stream().collect(Collectors.toMap(LayoutComponentEntity::getId, Function.identity()));

        // The current component is built from the request instead of being loaded. Its config
        // holds only the passed searchConditions and the dataset converted to a map, no type is
        // set on it, and it replaces any loaded entry with the same id.
        if (currentCompId != null && Util.isNotEmpty(params.getSearchConditions())) {
            LayoutComponentEntity currentComponent = new LayoutComponentEntity();
            currentComponent.setId(currentCompId);
            currentComponent.setConfigMap(MapUtils.of("searchConditions", params.getSearchConditions(), "dataset", JSONUtil.convertBeanToMap(dataset)));
            allConditionCompsIdMap.put(currentCompId, currentComponent);
        }
        // groupByFilterType fills these three lists. The classification list can end up holding
        // more entries than were grouped into it, because one entry may be split in two.
        List<FilterListFilter> filterList = new ArrayList<>();  // 筛选条件
        List<FilterListFilter> tableFilter = new ArrayList<>(); // 高级搜索
        List<FilterListFilter> tableGroupFilter = new ArrayList<>(); // 分类搜索

        // Grouping must come before the lookups below. It strips the "_type" suffix from each
        // conditionComId in place, and getComponentsByIds can only match the bare ids used as map
        // keys.
        groupByFilterType(filterListFilters, allConditionCompsIdMap, filterList, tableFilter, tableGroupFilter);

        // 1.处理筛选条件
        NestedStopWatch.start(stopWatch, "筛选组件条件处理");
        if (Util.isNotEmpty(filterList)) {
            // 获取筛选条件中的条件相关联的配置
            List<LayoutComponentEntity> components = getComponentsByIds(filterList.stream().map(FilterListFilter::getConditionComId).collect(Collectors.toList()), allConditionCompsIdMap);
            // Plain filter conditions resolve their classification and custom options against
            // FilterCondition and chart components, keyed first by option id and then by
            // datasetKey.
            Map<String, Map<String, FilterTree>> filterFromComps = getFilterByComponents(components);
            // datasetKey() is the lookup key here because getFilterByComponents keys its trees by
            // datasetKey. The two search stages instead pass dataset.getId(), matching the dataset
            // "id" taken from component configs.
            conditionFilter = conditionFilter.merge(getFilterTreeFromFilterListCondition(null, dataset, dataset.datasetKey(), filterList, filterFromComps, components));
        }
        NestedStopWatch.stop(stopWatch);

        // 2.处理高级搜索条件
        NestedStopWatch.start(stopWatch, "高级搜索条件处理");
        if (Util.isNotEmpty(tableFilter)) {
            // 获取筛选条件中的条件相关联的组件配置
            List<LayoutComponentEntity> components = getComponentsByIds(tableFilter.stream().map(FilterListFilter::getConditionComId).collect(Collectors.toList()), allConditionCompsIdMap);
            // 获取高级搜索范围值中字段搜索相关联的组件配置
            Map<String, Map<String, FilterTree>> classification = getAdvancedSearchGroupCustomFilterByComponents(components, "");
            // The advanced-search stage and the classification stage below differ in which grouped
            // entries they convert and in the list they read: commonFilters, or groupFilters when
            // the second argument is "group". Both look up option trees by dataset.getId().
            conditionFilter = conditionFilter.merge(getFilterTreeFromFilterListCondition(fieldFilter, dataset, dataset.getId(), tableFilter, classification, components));
        }
        NestedStopWatch.stop(stopWatch);

        // 3.处理分类搜索条件
        NestedStopWatch.start(stopWatch, "分类搜索");
        if (Util.isNotEmpty(tableGroupFilter)) {
            List<LayoutComponentEntity> components = getComponentsByIds(tableGroupFilter.stream().map(FilterListFilter::getConditionComId).collect(Collectors.toList()), allConditionCompsIdMap);
            // 获取分类搜索范围值中字段搜索相关联的组件配置
            Map<String, Map<String, FilterTree>> classification = getAdvancedSearchGroupCustomFilterByComponents(components, "group");
            conditionFilter = conditionFilter.merge(getFilterTreeFromFilterListCondition(fieldFilter, dataset, dataset.getId(), tableGroupFilter, classification, components));

        }
        NestedStopWatch.stop(stopWatch);
        // If every list was empty, this is the untouched new FilterTree created at the start.
        return conditionFilter;
    }

    /**
     * 通过 filterList 的 filterType 对条件进行分组
     * filterListFilters:      数据集 dataset 的 filterList
     * allConditionCompsIdMap: 搜索条件组件 id --- entity
     * filterList:             关联组件id不含 "_" 的筛选条件
     * tableFilter:            filterType 不为 group 的高级搜索条件
     * tableGroupFilter:       filterType = group 的分类搜索条件
     */
    private static void groupByFilterType(List<FilterListFilter> filterListFilters, Map<String, LayoutComponentEntity> allConditionCompsIdMap, List<FilterListFilter> filterList, List<FilterListFilter> tableFilter, List<FilterListFilter> tableGroupFilter) {
        // Each entry goes to exactly one target list, except classification entries, which
        // noGroupFilterHandle may expand into two. The entry objects themselves are modified, not
        // copied.
        for (FilterListFilter filterListFilter : filterListFilters) {
            String conditionComId = Util.null2String(filterListFilter.getConditionComId());
            // 关联组件id形如 组件id_filterType
            if (conditionComId.contains("_")) {
                String[] comIdString = conditionComId.split("_");
                // split drops trailing empty parts, so "c1_" yields only ["c1"] and the type
                // defaults to "filter". For "c1_group_x" the type is "group" and the rest is
                // ignored.
                String filterType = comIdString.length > 1 ? comIdString[1] : "filter";
                String realComId = comIdString[0];
                Map<String, Object> componentConfig = null;
                // The map is keyed by bare ids, so the lookup uses realComId. A missing or null
                // component leaves componentConfig null, and an empty map then stands in for its
                // searchConditions.
                if (allConditionCompsIdMap.containsKey(realComId)) {
                    LayoutComponentEntity component = allConditionCompsIdMap.get(realComId);
                    if (component != null) {
                        componentConfig = component.getConfigMap();
                    }
                }
                // 设置为真实的组件id
                filterListFilter.setConditionComId(realComId);
                // 关联条件默认为and
                if (Util.isEmpty(filterListFilter.getConditionType())) {
                    // Only suffixed entries get this "and" default. Plain filter entries keep
                    // whatever conditionType they carry, and an empty one is later sent to
                    // orDatas, because only "and" routes into andDatas.
                    filterListFilter.setConditionType("and");
                }
                // 分类搜索
                if ("group".equals(filterType)) {
                    // A classification entry whose value contains "-2" can come back as two
                    // entries, so the returned list is added as a whole.
                    tableGroupFilter.addAll(noGroupFilterHandle(filterListFilter));
                } else {
                    // 高级搜索并做特殊处理
                    Map<String, Object> searchConditions = MapUtils.getMapObject(componentConfig, "searchConditions", new HashMap<>());
                    // Every suffix other than "group", including the "filter" default, takes this
                    // advanced-search path. Here option selections may be rewritten into ranges or
                    // employee ids before the entry is queued.
                    tableFilterSpecialHandle(filterListFilter, searchConditions);
                    tableFilter.add(filterListFilter);
                }
            } else {
                // 筛选条件
                filterList.add(filterListFilter);
            }
        }
    }

    private static List<LayoutComponentEntity> getComponentsByIds(List<String> compIds, Map<String, LayoutComponentEntity> allConditionCompsIdMap) {
        // Entities come back in the order of compIds, and ids the map lacks are skipped. An id
        // listed twice yields the same entity twice.
        if (Util.isEmpty(allConditionCompsIdMap) || Util.isEmpty(compIds)) return new ArrayList<>();
        List<LayoutComponentEntity> list = new ArrayList<>();
        for (String compId : compIds) {
            LayoutComponentEntity e = allConditionCompsIdMap.get(compId);
            if (e != null) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * 通过 jdbc 或者 rpc 查询出组件配置，remoteInvocation 为 true 时调用远程方法
     */
    private static List<LayoutComponentEntity> getComponents(List<String> compIds, String tenantKey, Boolean remoteInvocation, Dataset dataset, Long pageId, NestedStopWatch stopWatch) {
        // Null or empty ids short-circuit to an empty list, so no RPC or database call is made.
        if (compIds == null || compIds.size() == 0) {
            return new ArrayList<>();
        }

        // The user id from the request context is sent only with the RPC call; the local DAO call
        // receives just the ids and the tenant.
        Long employeeId = UserContext.getUserId();
        ComponentRest componentRest = null;
        if (BooleanUtils.isTrue(remoteInvocation)) {
            // The RPC bean is resolved on each call from the dataset's application id, so the
            // dataset must be non-null when remote invocation is on.
            componentRest = PublishKitUtil.getRpcBean(ComponentRest.class, dataset.getAppId());
        }
        List<LayoutComponentEntity> result;
        if (BooleanUtils.isTrue(remoteInvocation)) {
            // The stopwatch label records the full RPC arguments, with compIds as JSON, so the
            // timing log shows exactly what was requested.
            NestedStopWatch.start(stopWatch, String.format("过滤组件的配置查询（rpc） componentRest.listComponentEntities (%s,%s,%s,%s)", pageId, JSONUtil.stringify(compIds), employeeId, tenantKey));
            result = componentRest.listComponentEntities(pageId, compIds, employeeId, tenantKey);
            NestedStopWatch.stop(stopWatch);
            // A null RPC reply is turned into a NullPointerException with a message, while the
            // local branch returns the DAO result as it comes.
            if (result == null) {
                throw new NullPointerException("Rpc result LayoutComponentEntity is null.");
            }
        } else {
            NestedStopWatch.start(stopWatch, String.format("过滤组件的配置查询,compIds:%s", compIds));
            result = EbuilderSpringUtils.getBean(LayoutComponentDao.class).getComponentByIds(compIds, tenantKey);
            NestedStopWatch.stop(stopWatch);
        }
        return result;
    }

    /**
     * 依据一组组件配置获取【高级筛选】的配置，分别是：图表组件、筛选组件。分别获取其各自的自定义筛选的参数的处理条件情况
     * 返回数据格式（以选项id为first key，数据集key为second key，过滤树为value）：
     * {
     * "选项id": {
     * "数据集的key": "FilterTree格式的数据"
     * }
     * }
     */
    public static Map<String, Map<String, FilterTree>> getFilterByComponents(List<LayoutComponentEntity> components) {
        Map<String, Map<String, FilterTree>> result = new HashMap<>();
        if (components == null || components.size() == 0) {
            return result;
        }
        // Components of any other type add nothing. Because putAll is used, a later component
        // overwrites an earlier one that defines the same option id.
        for (LayoutComponentEntity component : components) {
            if (ComponentUtil.isChartComponent(component.getType())) {
                result.putAll(getClassificationFilterByChart(component.getConfigMap()));
            } else if ("FilterCondition".equals(component.getType())) {
                // The config is wrapped in a one-element list because getFilterByFilterConditions
                // accepts several configs at once.
                result.putAll(getFilterByFilterConditions(Collections.singletonList(component.getConfigMap())));
            }
        }
        return result;
    }

    /**
     * 依据一组组件配置获取【高级搜索】或【分类搜索】中
     * GroupCustom的自定义筛选的参数的处理条件情况
     * searchConditions -> commonFilters / groupFilters -> GroupCustom条件组件
     * listFilterDefaultSets -> listGroupSets
     * id -> conditionData
     *
     * @return 返回数据格式（以选项id为first key，数据集id为second key，过滤树为value）：
     * {
     * "选项id": {
     * "数据集的id": "FilterTree格式的数据"
     * }
     * }
     */
    public static Map<String, Map<String, FilterTree>> getAdvancedSearchGroupCustomFilterByComponents(List<LayoutComponentEntity> components, String filterType) {
        Map<String, Map<String, FilterTree>> result = new HashMap<>();
        // A null list and an empty list both yield an empty map.
        if (components == null) return result;
        for (LayoutComponentEntity component : components) {
            // A component without a config map is treated as having an empty one, so it
            // contributes nothing instead of failing.
            Map<String, Object> config = Optional.ofNullable(component.getConfigMap()).orElse(new HashMap<>());
            // The dataset map may be absent; in that case options are still parsed but never
            // stored, because the store at the end requires it.
            Map<String, Object> dataset = MapUtils.getMapObject(config, "dataset");
            // 搜索条件配置
            Map<String, Object> conditionFilter = MapUtils.getMapObject(config, "searchConditions", new HashMap<>());
            List<Map<String, Object>> commonFilters;
            // Only "group" switches to groupFilters. Any other filterType, including the empty
            // string that filterListToFilterTree passes, reads commonFilters.
            if ("group".equals(filterType)) {
                // 分类搜索
                commonFilters = MapUtils.getListMapObject(conditionFilter, "groupFilters", new ArrayList<>());
            } else {
                // 高级搜索
                commonFilters = MapUtils.getListMapObject(conditionFilter, "commonFilters", new ArrayList<>());
            }
            for (Map<String, Object> commonFilter : commonFilters) {
                String componentKey = Util.null2String(commonFilter.get("componentKey"));
                // Only GroupCustom entries hold per-option conditions; the other field filters in
                // the list are ignored here.
                if (componentKey.equals("GroupCustom")) {
                    Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(commonFilter, "listFilterDefaultSets", new HashMap<>());
                    List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", new ArrayList<>());
                    // 获取分组设置中的数据条件
                    if (CollectionUtils.isNotEmpty(listGroupSets)) {
                        for (Map<String, Object> listGroupSet : listGroupSets) {
                            // Option ids become the outer keys of the result, so when two options
                            // share an id, even across components, only the last one processed is
                            // kept.
                            String optionId = Util.null2String(listGroupSet.get("id"));
                            String conditionDataString = Util.null2String(listGroupSet.get("conditionData"));
                            if (Util.isNotEmpty(conditionDataString)) {

                                // conditionData is stored as a JSON string and parsed into a
                                // FilterTree; a null parse result is skipped.
                                FilterTree conditionData = JSONUtil.parse(conditionDataString, FilterTree.class);
                                if (dataset != null && conditionData != null) {
                                    // isNotFalse makes an unset filterIsNull count as true, so
                                    // only an explicit false stays false.
                                    boolean filterIsNull = BooleanUtils.isNotFalse(conditionData.getFilterIsNull());
                                    conditionData.setFilterIsNull(filterIsNull);
                                    // 组装成过滤树
                                    FilterTree conditionFilterTree = ConverterUtil.makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder().filter(conditionData).parentNode("").build());
                                    if (conditionFilterTree != null) {
                                        // The inner map holds a single entry keyed by the dataset
                                        // "id" as a string, which is why the search stages pass
                                        // dataset.getId() as the lookup key.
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
     * 高级搜索做特殊处理：
     * 日期、时间启用选项时，将选中的起止值转换为逗号拼接的区间值；
     * 数字、金额启用选项时，将选中的选项转换为其范围的 min,max；
     * 人员启用选项时，将人员关系转换为对应的人员id。
     */
    public static void tableFilterSpecialHandle(FilterListFilter filterListFilter, Map<String, Object> conditionFilter) {
        // The configs come from searchConditions.commonFilters of the component. idToFilter maps
        // each fieldId to its config, and when a fieldId repeats, the first entry wins.
        List<Map<String, Object>> commonFilters = MapUtils.getListMapObject(conditionFilter, "commonFilters", new ArrayList<>());
        Map<String, Map<String, Object>> idToFilter = commonFilters.stream()
            .collect(Collectors.toMap(f -> Util.null2String(f.get("fieldId")), f -> f, (k1, k2) -> k1));
        List<FilterField> filterFields = filterListFilter.getFilterFields();
        if (CollectionUtils.isNotEmpty(filterFields)) {
            // Only the first filter field of the entry decides which config applies; further
            // fields are not consulted.
            FilterField filterField = filterFields.get(0);
            String fieldId = Util.null2String(filterField.getId());
            Map<String, Object> fieldFilter = idToFilter.get(fieldId);
            if (Objects.nonNull(fieldFilter)) {
                Object filterValue = filterListFilter.getObjValue();

                Map<String, Object> filterDefaultSets = MapUtils.getMapObject(fieldFilter, "listFilterDefaultSets", new HashMap<>());
                // Every special case below requires optionEnable to be 1; otherwise the entry is
                // left untouched.
                int optionEnable = Util.getIntValue(filterDefaultSets.get("optionEnable"));
                String componentKey = Util.null2String(fieldFilter.get("componentKey"));
                // 日期时间的特殊处理
                if (("DateComponent".equalsIgnoreCase(componentKey) || "timeComponent".equalsIgnoreCase(componentKey)) && optionEnable == 1) {
                    // A list value becomes one comma-joined range, e.g. ["a","b"] gives "a,b" and
                    // ["a"] gives "a,". A value that is not a list is kept as it is.
                    if (filterValue instanceof List) {
                        List<?> filterValueList = (List<?>) filterValue;
                        String startDate = filterValueList.size() > 0 ? Util.null2String(filterValueList.get(0)) : "";
                        String endDate = filterValueList.size() > 1 ? Util.null2String(filterValueList.get(1)) : "";
                        filterListFilter.setObjValue(startDate + "," + endDate);
                    }
                } else if (("NumberComponent".equalsIgnoreCase(componentKey) || "Money".equalsIgnoreCase(componentKey))
                    && 1 == optionEnable) {
                    // 数字、金额的特殊处理
                    List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(filterDefaultSets, "listFilterSets");
                    if (filterValue instanceof List) {
                        List<?> filterValueList = (List<?>) filterValue;
                        // Only the first selected value is used, as an option id matched against
                        // the ids in listFilterSets. A match replaces the value with "min,max"
                        // from that option's scope, e.g. scope {min:10,max:100} gives "10,100".
                        // Without a match the list value stays unchanged.
                        String valueString = filterValueList.size() > 0 ? Util.null2String(filterValueList.get(0)) : "";
                        for (Map<String, Object> listGroupSet : listGroupSets) {
                            if (valueString.equals(Util.null2String(listGroupSet.get("id")))) {
                                Map<String, Object> scope = MapUtils.getMapObject(listGroupSet, "scope", new HashMap<>());
                                // If several options share the matched id, each one overwrites the
                                // value, so the last one wins.
                                filterListFilter.setObjValue(Util.null2String(scope.get("min")) + "," + Util.null2String(scope.get("max")));
                            }
                        }
                    }
                } else if ("Employee".equals(componentKey) && 1 == optionEnable && EnumUtils.isValidEnum(EmployeeRelation.class, Util.null2String(filterValue))) {
                    // 人员的特殊处理
                    SimpleEmployee currentEmp = UserUtils.getCurrentEmp();
                    // This case applies only when componentKey is exactly "Employee" (a
                    // case-sensitive test, unlike the others) and the value names an
                    // EmployeeRelation constant. The relation is resolved against the current user
                    // into a comma-joined id list.
                    filterListFilter.setObjValue(getEmployeeValues(EmployeeRelation.valueOf(Util.null2String(filterValue)), currentEmp));
                }
            }
        }
    }

    private static String getEmployeeValues(EmployeeRelation employeeRelation, SimpleEmployee user) {
        String employeeValues = "";
        List<Long> employeeIds = new ArrayList<>();
        // Returns "" for a null relation or for chooseEmp. Otherwise it returns a comma-joined
        // list of positive employee ids, or "-1" when none remain.
        if (Objects.isNull(employeeRelation)) {
            return "";
        }
        if (employeeRelation == EmployeeRelation.dep) {
            //取当前用户部门ID
            Long depId = EbuilderSpringUtils.getBean(PermissionHrmSource.class).getTargetDepId(user.getId(), user.getTenantKey());
            // dep gives all employees of the user's target department, as computed by
            // PermissionHrmSource.
            employeeIds = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class).getEmployeeIdsByTenantDepts(Arrays.asList(depId), user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.depContainSub) {
            //取当前用户部门ID 以及这个部门的下级部门id
            Long depId = EbuilderSpringUtils.getBean(PermissionHrmSource.class).getTargetDepId(user.getId(), user.getTenantKey());
            List<SimpleDepartment> childDeps = Optional.ofNullable(EbuilderSpringUtils.getBean(HrmCommonDepartmentService.class).getChildDepartment(user.getTenantKey(), depId, false)).orElse(new ArrayList<>());
            List<Long> childDepIds = childDeps.stream().map(IdEntity::getId).collect(Collectors.toList());
            // The user's own department is appended after its children, so its employees are
            // looked up together with those of every returned child department.
            childDepIds.add(depId);
            employeeIds = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class).getEmployeeIdsByTenantDepts(childDepIds, user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.comp) {
            //获取当前用户的二级单位id
            Long compId = EbuilderSpringUtils.getBean(PermissionHrmSource.class).getTargetSubComId(user.getId(), user.getTenantKey());
            // comp works like dep but at sub-company level, looking employees up by the
            // sub-company id.
            employeeIds = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class).findListBySubcompanyId(Arrays.asList(compId), user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.compContainSub) {
            //获取当前用户的二级单位id 以及下级单位id
            Long compId = EbuilderSpringUtils.getBean(PermissionHrmSource.class).getTargetSubComId(user.getId(), user.getTenantKey());
            List<HrmDepartment> childComps = EbuilderSpringUtils.getBean(HrmCommonDepartmentPlusService.class).findChildsBySubcompanyId(compId, true, user.getTenantKey());
            List<Long> childDepIds = childComps.stream().map(HrmDepartment::getId).collect(Collectors.toList());
            // The ids of the departments under the sub-company are combined with the sub-company
            // id and passed together to findListBySubcompanyId.
            childDepIds.add(compId);
            employeeIds = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class).findListBySubcompanyId(childDepIds, user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.emp) {
            // emp yields just the current user's id. Arrays.asList gives a fixed-size list, which
            // works here because the list is only filtered afterwards.
            employeeIds = Arrays.asList(user.getId());
        } else if (employeeRelation == EmployeeRelation.superior) {
            //取当前用户直接上级
            Long manager = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class).getManager(user.getTenantKey(), user.getId());
            // A missing manager leaves the list empty, which ends as "-1" below.
            if (Objects.nonNull(manager)) {
                employeeIds.add(manager);
            }
        } else if (employeeRelation == EmployeeRelation.subordinates) {
            //取当前用户直接下级
            List<Long> underlings = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class).getUnderling(user.getTenantKey(), user.getId());
            if (CollectionUtils.isNotEmpty(underlings)) {
                employeeIds.addAll(underlings);
            }
        } else if (employeeRelation == EmployeeRelation.chooseEmp) {
            //具体人员
            return "";
        }
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            // Ids that are not positive are dropped, e.g. [5, 0, 7] gives "5,7", while [0] leaves
            // nothing and gives "-1". Any relation constant not handled above also ends in "-1",
            // because its list stays empty.
            employeeIds = employeeIds.stream().filter(id -> Util.getLongValue(id) > 0).collect(Collectors.toList());
            employeeValues = employeeIds.isEmpty() ? "-1" : StringUtils.join(employeeIds, ",");
        } else {
            employeeValues = "-1";
        }
        return employeeValues;
    }

    /**
     * 分类搜索做特殊处理：
     * 选中值包含 -2 时，若还有其他值，保留原条件并额外生成一条为空条件，两者关联关系均为 or；
     * 若只有 -2，则将原条件转换为为空条件。
     */
    public static List<FilterListFilter> noGroupFilterHandle(FilterListFilter filterMap) {
        List<FilterListFilter> noGroupFilterList = new ArrayList<>();
        String filterValue = Util.null2String(filterMap.getObjValue());
        // An entry with an empty value passes through unchanged as a one-element list.
        if (Util.isEmpty(filterValue)) {
            noGroupFilterList.add(filterMap);
            return noGroupFilterList;
        }
        // Example: "3,-2" becomes two entries joined by or, the original still holding "3,-2" and
        // a copy testing for null. A lone "-2" is instead converted in place into a null test.
        if (filterValue.contains("-2")) {
            String[] values = filterValue.split(",");
            if (values.length > 1) {
                // 需要两条条件数据对象
                filterMap.setConditionType("or");
                noGroupFilterList.add(filterMap);
                // The copy is made by a JSON round trip, so setting isNull on it does not touch
                // the original entry, which keeps its value and funcType.
                FilterListFilter noGroupFilterMap = JSONUtil.parse(JSONUtil.stringify(filterMap), FilterListFilter.class);
                // Both the value and the funcType become "isNull"; the funcType alone already lets
                // the entry past the empty-value check in getFilterTreeFromFilterListCondition.
                noGroupFilterMap.setObjValue("isNull");
                noGroupFilterMap.setFuncType("isNull");
                noGroupFilterMap.setConditionType("or");
                noGroupFilterList.add(noGroupFilterMap);
            } else {
                // 仅选中 -2 时转换为为空条件
                filterMap.setObjValue("isNull");
                filterMap.setFuncType("isNull");
                noGroupFilterList.add(filterMap);
            }
            return noGroupFilterList;
        } else {
            noGroupFilterList.add(filterMap);
            return noGroupFilterList;
        }
    }

    /**
     * 将dataset中的FilterList条件转换过滤树
     */
    public static FilterTree getFilterTreeFromFilterListCondition(Map<String, String> fieldFilter, Dataset dataset, String datasetId,
                                                                  List<FilterListFilter> filterMapList, Map<String, Map<String, FilterTree>> filterFromComps,
                                                                  List<LayoutComponentEntity> components) {
        List<FilterTree> andDatas = new ArrayList<>();
        List<FilterTree> orDatas = new ArrayList<>();
        // andKey and orKey are fresh ids. They become the keys of the two parent nodes built at
        // the end and are also passed as the parentNode of each child created by fieldValueFilter,
        // tying the children to their parent.
        String andKey = Util.null2String(IdGenerator.generate());
        String orKey = Util.null2String(IdGenerator.generate());

        // Entries flagged useConfig are removed from the caller's list, which is modified in
        // place. If any were present, the configured searchConditions of every passed component
        // are parsed into entries and appended in their place.
        boolean hasConfigDefault = filterMapList.removeIf(f -> BooleanUtils.isTrue(f.getUseConfig()));

        if (hasConfigDefault) {
            for (LayoutComponentEntity component : components) {
                // 转换条件
                ConditionParserFactory parserFactory = EbuilderSpringUtils.getBean(ConditionParserFactory.class);
                // The parser turns this component's searchConditions into FilterListFilter
                // entries, using fieldFilter and the dataset.
                List<FilterListFilter> searchConditions = parserFactory.parseToFilterFields(ParseToFilterFieldsDto.builder()
                        .filtersName("searchConditions")
                        .fieldFilter(fieldFilter)
                        .dataset(dataset)
                        .layoutComponentEntity(component)
                        .build());
                for (FilterListFilter searchCondition : searchConditions) {
                    Object objValue = searchCondition.getObjValue();
                    // String values have system variables replaced; list or other values are left
                    // alone.
                    if (objValue instanceof String) {
                        searchCondition.setObjValue(SystemVariableUtil.replace(objValue.toString()));
                    }
                    // Parsed entries are routed by their "_" suffix as in groupByFilterType,
                    // except that conditionComId is not rewritten and conditionType gets no "and"
                    // default.
                    String conditionComId = Util.null2String(searchCondition.getConditionComId());
                    // 高级搜索or分类搜索
                    if (conditionComId.contains("_")) {
                        String[] comIdString = conditionComId.split("_");
                        String filterType = comIdString.length > 1 ? comIdString[1] : "filter";

                        // 分类搜索
                        if ("group".equals(filterType)) {
                            filterMapList.addAll(noGroupFilterHandle(searchCondition));
                        } else {
                            // The special handling reads searchConditions from this component's
                            // own config, since each parsed entry comes from it.
                            Map<String, Object> conditionFilter = MapUtils.getMapObject(component.getConfigMap(), "searchConditions", new HashMap<>());
                            // 高级搜索并做特殊处理
                            tableFilterSpecialHandle(searchCondition, conditionFilter);
                            filterMapList.add(searchCondition);
                        }
                    } else {
                        filterMapList.add(searchCondition);
                    }
                }
            }
        }

        // Each entry is dispatched on dataType. "field" builds leaf nodes directly,
        // "classification" takes prebuilt option trees, and "custom" handles normal or sql custom
        // conditions; any other dataType is ignored.
        for (FilterListFilter filterListFilter : filterMapList) {
            String dataType = Util.null2String(filterListFilter.getDataType());
            String funcType = Util.null2String(filterListFilter.getFuncType());
            // Entries with an empty value are skipped unless they test for null or not null, so an
            // unfilled search input adds no condition.
            if (Util.isNotEmpty(filterListFilter.getObjValue()) || funcType.equals("isNull") || funcType.equals("isNotNull")) {
                // 字段过滤
                if ("field".equalsIgnoreCase(dataType)) {
                    fieldValueFilter(andDatas, orDatas, andKey, orKey, filterListFilter);
                } else if ("classification".equalsIgnoreCase(dataType)) {
                    // 分类搜索
                    classificationFilter(datasetId, filterFromComps, andDatas, orDatas, filterListFilter);
                } else if ("custom".equalsIgnoreCase(dataType)) {
                    // 自定义条件
                    customFilter(andDatas, orDatas, filterListFilter, filterFromComps);
                }
            }
        }

        //  将andDatas和orDatas包装成过滤树
        FilterTree andFilter = new FilterTree();
        FilterTree orFilter = new FilterTree();
        // Relationship "1" joins the children with and and "0" with or, the same coding
        // customFilter uses when it picks "1" for an and field relation.
        if (andDatas.size() > 0) {
            // 存在空节点则删除该节点
            andDatas.removeIf(Objects::isNull);
            andFilter.setKey(andKey);
            andFilter.setIsParent(true);
            andFilter.setRelationship("1");
            andFilter.setParentNode("");
            andFilter.setDatas(andDatas);
        }
        if (orDatas.size() > 0) {
            // 存在空节点则删除该节点
            orDatas.removeIf(Objects::isNull);
            orFilter.setKey(orKey);
            orFilter.setIsParent(true);
            orFilter.setRelationship("0");
            orFilter.setParentNode("");
            orFilter.setDatas(orDatas);
        }
        // When a list was empty, its wrapper stays a bare new FilterTree, and the merge combines
        // whichever parents were filled.
        return new FilterTree().merge(andFilter).merge(orFilter);
    }

    /**
     * 分类过滤条件
     *
     * @param classificationFilter 所关联组件的组件条件缓存的原始过滤条件
     * @param andDatas             将 and 的过滤条件加入到 andDatas
     * @param orDatas              将 or 的过滤条件加入到 orDatas
     * @param filterListFilter     当前处理的过滤条件
     */
    private static void classificationFilter(String datasetId, Map<String, Map<String, FilterTree>> classificationFilter,
                                             List<FilterTree> andDatas, List<FilterTree> orDatas, FilterListFilter filterListFilter) {
        String value = Util.null2String(filterListFilter.getObjValue());
        String conditionType = Util.null2String(filterListFilter.getConditionType());
        boolean isAnd = "and".equalsIgnoreCase(conditionType);
        // Each comma-separated option id is looked up, and its tree for datasetId is merged into
        // one node with relationship "0", e.g. value "a,b" ors the trees of options a and b.
        // Unknown option ids are skipped.
        String[] options = value.split(",");
        if (options.length >= 1) {
            // 多个选项以或关系合并
            FilterTree multiSelectFilterTree = new FilterTree();
            for (String option : options) {
                Map<String, FilterTree> filter = classificationFilter.get(option);
                if (filter != null) {
                    multiSelectFilterTree = multiSelectFilterTree.merge(filter.get(datasetId), "0");
                }
            }
            // The merged node goes to andDatas only for an "and" conditionType. It is added even
            // when no option matched.
            if (isAnd) {
                andDatas.add(multiSelectFilterTree);
            } else {
                orDatas.add(multiSelectFilterTree);
            }
        }
    }


    /**
     * 自定义条件处理，normal 按字段值过滤处理，sql 使用所关联组件中配置的 sql 条件并替换其中的值
     *
     * @param andDatas             将 and 的过滤条件加入到 andDatas
     * @param orDatas              将 or 的过滤条件加入到 orDatas
     * @param filterListFilter     当前处理的过滤条件
     * @param filterFromComps      所关联组件的组件条件缓存的原始过滤条件
     */
    private static void customFilter(List<FilterTree> andDatas, List<FilterTree> orDatas, FilterListFilter filterListFilter,
                                     Map<String, Map<String, FilterTree>> filterFromComps) {
        // Entries without filter fields produce nothing. configType chooses between normal field
        // conditions and sql snippets, and any other configType adds nothing.
        if (Util.isEmpty(filterListFilter.getFilterFields())) return;
        if ("normal".equalsIgnoreCase(filterListFilter.getConfigType())) {
            // A nested group is built only when there are several fields and their fieldRelation
            // differs from how the entry joins the rest. For example, or-joined fields inside an
            // "and" entry become one or-parent placed in andDatas.
            if (filterListFilter.getFilterFields().size() != 1
                && !filterListFilter.getFieldRelation().equalsIgnoreCase(filterListFilter.getConditionType())) {
                // 1. 多个条件的之间关联关系和总体之间不一致
                List<FilterTree> filterTrees = new ArrayList<>();
                FilterTree filterTree = new FilterTree();
                filterTree.setIsParent(true);
                filterTree.setDatas(filterTrees);
                if ("and".equalsIgnoreCase(filterListFilter.getFieldRelation())) {
                    // Collections.emptyList() is immutable, but for custom entries
                    // fieldValueFilter picks its target list from fieldRelation, the same test as
                    // here, so it only ever adds to filterTrees. The empty keys mean
                    // generateNodeByCondition sets no parentNode.
                    fieldValueFilter(filterTrees, Collections.emptyList(), "", "", filterListFilter);
                    filterTree.setRelationship("1");
                } else {
                    fieldValueFilter(Collections.emptyList(), filterTrees, "", "", filterListFilter);
                    filterTree.setRelationship("0");
                }


                if ("and".equalsIgnoreCase(filterListFilter.getConditionType())) {
                    andDatas.add(filterTree);
                } else {
                    orDatas.add(filterTree);
                }
            } else {
                // 2. 和总体之间的关联关系一致，只需要单独处理这些关联条件就可以了
                filterListFilter.setFieldRelation(filterListFilter.getConditionType());
                // fieldRelation is overwritten with conditionType on the entry itself, so
                // fieldValueFilter sends every field node straight into the outer and-list or
                // or-list. For example, one field with fieldRelation "or" in an "and" entry lands
                // in andDatas.
                fieldValueFilter(andDatas, orDatas, "", "", filterListFilter);
            }
        } else if ("sql".equalsIgnoreCase(filterListFilter.getConfigType())) {
            String value = Util.null2String(filterListFilter.getObjValue());
            for (FilterField filterField : filterListFilter.getFilterFields()) {
                // Field ids not found among the sql conditions from getFilterByFilterConditions
                // are skipped. Those trees are stored under the inner key "0", which is why that
                // key is read here.
                if (!filterFromComps.containsKey(filterField.getId())) continue;
                FilterTree filterTreeMap = filterFromComps.get(filterField.getId()).get("0");
                // The condition text comes from the component's conditionSql; variables are parsed
                // first, and then the placeholders receive the entry's value.
                String sqlWhere = filterTreeMap.getData().getCondition();
                String fieldType = filterTreeMap.getFieldType();
                String compType = filterTreeMap.getCompType();
                sqlWhere = VariableParserBiz.parse(sqlWhere);
                String[] values = value.split(",");
                // 转义单引号和反斜杠，避免值拼接进 sql 时破坏语句
                if ((FieldUtil.judgeDate(fieldType, compType) || FieldUtil.judgeNumber(fieldType, compType))
                    && values.length > 1) {
                    // Date and number fields with a comma-separated value fill two placeholders,
                    // e.g. "10,20" puts 10 into {value1} and 20 into {value2}; every other case
                    // puts the whole value into {value}.
                    sqlWhere = sqlWhere.replace("{value1}", SecurityUtil.ecodeForSql(values[0]));
                    sqlWhere = sqlWhere.replace("{value2}", SecurityUtil.ecodeForSql(values[1]));
                } else {
                    sqlWhere = sqlWhere.replace("{value}", SecurityUtil.ecodeForSql(value));
                }
                // The rewritten text is stored on the tree held in filterFromComps, and that same
                // instance is what gets added to andDatas or orDatas.
                filterTreeMap.getData().setCondition(sqlWhere);
                if ("and".equalsIgnoreCase(filterListFilter.getConditionType())) {
                    andDatas.add(filterTreeMap);
                } else {
                    orDatas.add(filterTreeMap);
                }
            }
        }
    }

    /**
     * 字段值过滤
     */
    private static void fieldValueFilter(List<FilterTree> andDatas, List<FilterTree> orDatas, String andKey, String orKey, FilterListFilter filterListFilter) {
        String oriValue = Util.null2String(filterListFilter.getObjValue());
        String conditionType = Util.null2String(filterListFilter.getConditionType());
        String fieldRelation = Util.null2String(filterListFilter.getFieldRelation());
        // Custom entries choose their target list by fieldRelation, all others by conditionType;
        // anything other than "and" goes to orDatas.
        boolean isAnd = "custom".equalsIgnoreCase(filterListFilter.getDataType()) ? "and".equalsIgnoreCase(fieldRelation) : "and".equalsIgnoreCase(conditionType);
        List<FilterField> filterFields = filterListFilter.getFilterFields();
        if (filterFields == null || filterFields.size() <= 0) return;

        // funcType is read from the entry once, and custom entries replace it for each field with
        // that field's own funcType.
        String funcType = Util.null2String(filterListFilter.getFuncType());
        for (FilterField filterField : filterFields) {
            String fieldType = Util.null2String(filterField.getType());
            String objId = Util.null2String(filterField.getObjId());
            String fieldName = Util.null2String(filterField.getFieldName());
            // An empty fieldName falls back to the field's name.
            if ("".equals(fieldName)) {
                fieldName = Util.null2String(filterField.getName());
            }
            String formatType = Util.null2String(filterField.getFormatType());
            String compType = Util.null2String(filterField.getCompType());
            // 添加属性别名
            String fieldAlias = Util.null2String(filterField.getShortKey());

            // 字段类型判断
            boolean isDate = QueryFilterBiz.judgeDate(fieldType, compType);
            boolean isNumber = QueryFilterBiz.judgeNumber(fieldType, compType);
            boolean isSelect = QueryFilterBiz.judgeSelect(fieldType, compType);
            boolean isBrowser = QueryFilterBiz.judgeBrowser(fieldType, compType);
            boolean isText = QueryFilterBiz.judgeText(fieldType, compType);
            boolean isPlaceholder = "Placeholder".equalsIgnoreCase(fieldType);
            funcType = "custom".equalsIgnoreCase(filterListFilter.getDataType()) ? Util.null2String(filterField.getFuncType()) : funcType;
            // convertFuncType may adjust the operator for the field and component type before the
            // value is prepared.
            funcType = QueryFilterBiz.convertFuncType(funcType, fieldType, compType);
            // 日期值校正
            String value = QueryFilterBiz.handleDateValue(oriValue, fieldType, formatType, funcType);
            // 级联选择类型的值转换为逗号拼接的值
            if (QueryFilterBiz.judgeCascade(fieldType, compType)) {
                // Cascade and area fields read the raw object value instead of the date-adjusted
                // string and flatten it into a list of values.
                Object conditionValue = filterListFilter.getObjValue();
                ArrayList<String> values = new ArrayList<>();
                if (QueryFilterBiz.judgeArea(fieldType, compType)) {
                    QueryFilterBiz.handleAreaValue(values, conditionValue);
                } else {
                    QueryFilterBiz.handleCascaderValue(values, conditionValue);
                }

                // For example, values ["x","y"] become "x,y", replacing the date-adjusted string.
                value = String.join(",", values);
            }
            // 文件处理
            if ((ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(compType) || ComponentKeyAndDesc.FileComponent.getComponentKey().equals(compType))
                && !FuncType.EMPTY.value().equalsIgnoreCase(funcType) && !FuncType.NEMPTY.value().equalsIgnoreCase(funcType)) {
                // File and image fields replace the value with FilterValueUtil's handling of the
                // raw object, except when the operator is empty or not empty.
                value = FilterValueUtil.handleFileValue(filterListFilter.getObjValue());
            }
            // funcType为空时按字段类型取默认值
            if (Util.isEmpty(funcType)) {
                // With no operator left, select and browser fields default to AGGREGATE, number
                // and date fields to EQ, and everything else to CONTAINS.
                if (isSelect || isBrowser) {
                    funcType = FuncType.AGGREGATE.value();
                } else if (isNumber || isDate) {
                    funcType = FuncType.EQ.value();
                } else {
                    funcType = FuncType.CONTAINS.value();
                }
            }
            // 为空、不为空以外的条件
            if (!FuncType.EMPTY.value().equalsIgnoreCase(funcType) && !FuncType.NEMPTY.value().equalsIgnoreCase(funcType)) {
                // Two cases are built by ConverterUtil.convertFilterToTreeNode: select or browser
                // fields using AGGREGATE or UNAGGREGATE, and number or date fields whose value
                // contains a comma, such as "10,20". Placeholder fields never take this path.
                if (!isPlaceholder && (((isSelect || isBrowser)
                        && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcType) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcType)))
                    || (isNumber || isDate) && value.indexOf(",") > -1)) {
                    if (isAnd) {
                        andDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, andKey, objId,
                            fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));
                    } else {
                        orDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, orKey, objId,
                            fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));
                    }
                } else if (isText && (FuncType.CONTAINS.value().equals(funcType)
                    || FuncType.UNCONTAINS.value().equals(funcType)) && (value.contains(" ") || value.contains("+"))) {
                    // Text fields using CONTAINS or UNCONTAINS whose value holds a space or "+"
                    // are also built by ConverterUtil rather than as a single condition node.
                    if (isAnd) {
                        andDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, andKey, objId,
                            fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));

                    } else {
                        orDatas.add(ConverterUtil.convertFilterToTreeNode(filterField.getCompType(), value, orKey, objId,
                            fieldType, fieldName, funcType, null, true, true, fieldAlias, ""));
                    }
                } else {
                    // All remaining cases become one plain condition node whose parent is andKey
                    // or orKey. Since type is null, the node is never marked as a form-field
                    // comparison.
                    if (isAnd) {
                        andDatas.add(generateNodeByCondition(objId, fieldName, fieldType, funcType, value,
                            andKey, null, true, true, fieldAlias, ""));
                    } else {
                        orDatas.add(generateNodeByCondition(objId, fieldName, fieldType, funcType, value,
                            orKey, null, true, true, fieldAlias, ""));
                    }
                }
            } else {
                // EMPTY and NEMPTY become null-test nodes, which get no parent key, unlike the
                // condition nodes above.
                if (isAnd) {
                    andDatas.add(getNullTreeCondition(objId, fieldName, fieldType, funcType, fieldAlias));
                } else {
                    orDatas.add(getNullTreeCondition(objId, fieldName, fieldType, funcType, fieldAlias));
                }
            }
        }
    }


    private static FilterTree getNullTreeCondition(String objId, String fieldName, String fieldType, String funcType, String fieldAlias) {
        FilterTree convertedItem = new FilterTree();
        if (Util.isNotEmpty(objId)) {
            convertedItem.setObjId(objId);
        }

        convertedItem.setIsParent(false);
        convertedItem.setFieldType(fieldType);
        convertedItem.setFieldAlias(fieldAlias);
        convertedItem.setType("null");
        // isNull is true only for EMPTY, so NEMPTY yields a node testing for not null. The node
        // gets a fresh key and an empty Condition.
        convertedItem.setIsNull(FuncType.EMPTY.value().equalsIgnoreCase(funcType));
        convertedItem.setFieldName(fieldName);
        convertedItem.setKey(Util.null2String(IdGenerator.generate()));
        convertedItem.setConditions(new Condition());
        return convertedItem;
    }

    /**
     * 通过比较条件拼接条件参数
     *
     * @param objId               对象ID
     * @param fieldName           字段名
     * @param fieldType           字段类型
     * @param funcType            条件操作
     * @param value               字段值
     * @param parentNode          父节点
     * @param type                条件类型
     * @param mainField           是否主表字段
     * @param tableFieldMainField 是否子表字段
     */
    public static FilterTree generateNodeByCondition(String objId, String fieldName, String fieldType, String funcType, String value,
                                                     String parentNode, String type, boolean mainField, boolean tableFieldMainField,
                                                     String fieldAlias, String compareFormFieldAlias) {
        FilterTree convertedItem = new FilterTree();
        Condition conditions = new Condition();
        // getCondition builds the comparison and moves the value to fieldValue when type is
        // "formField".
        conditions = getCondition(funcType, value, type, compareFormFieldAlias);
        if (Util.isNotEmpty(objId)) {
            convertedItem.setObjId(objId);
        }
        // An empty parentNode leaves the node's parent unset, as happens when customFilter passes
        // empty keys.
        if (Util.isNotEmpty(parentNode)) {
            convertedItem.setParentNode(parentNode);
        }
        convertedItem.setIsParent(false);
        convertedItem.setKey(Util.null2String(IdGenerator.generate()));
        convertedItem.setFieldName(fieldName);
        convertedItem.setFieldType(fieldType);
        convertedItem.setType("condition");
        convertedItem.setConditions(conditions);
        convertedItem.setMainField(mainField);
        convertedItem.setFieldAlias(fieldAlias);
        // tableFieldMainField is stored only for formField comparisons, while mainField is always
        // set.
        if ("formField".equals(type)) {
            convertedItem.setTableFieldMainField(tableFieldMainField);
        }
        return convertedItem;
    }

    /**
     * 拼接条件
     *
     * @param funcName              条件比较方式
     * @param value                 条件值
     * @param type                  条件类型
     * @param compareFormFieldAlias 比较值字段
     */
    private static Condition getCondition(String funcName, String value, String type, String compareFormFieldAlias) {
        Condition condition = new Condition();
        condition.setFunc(funcName);
        condition.setValue(value);
        // For a formField comparison the value is moved: value "f1" ends up as fieldValue "f1",
        // with value "" and type "formField".
        if ("formField".equals(type)) {
            condition.setFieldValue(value);
            condition.setValue("");
            condition.setType("formField");
        }
        // The compare alias is set only when it is non-empty.
        if (Util.isNotEmpty(compareFormFieldAlias)) {
            condition.setFieldValueAlias(compareFormFieldAlias);
        }
        return condition;
    }

    /**
     * 获取chart组件过滤配置
     */
    private static Map<String, Map<String, FilterTree>> getClassificationFilterByChart(Map<String, Object> config) {
        Map<String, Map<String, FilterTree>> result = new HashMap<>();
        // A config lacking searchConditions yields an empty map. Otherwise searchConditions is
        // cast directly and expected to hold a commonFilters list.
        if (config == null || config.isEmpty() || !config.containsKey("searchConditions")) {
            return result;
        }
        Map<String, Object> searchConditions = (Map<String, Object>) config.get("searchConditions");
        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
        List<Map<String, Object>> commonFilters = (List<Map<String, Object>>) searchConditions.get("commonFilters");
        for (Map<String, Object> commonFilter : commonFilters) {
            String componentKey = Util.null2String(commonFilter.get("componentKey"));
            if ("GroupCustom".equals(componentKey)) {
                // Missing listFilterDefaultSets or listGroupSets are replaced by empty
                // collections, so such GroupCustom filters are passed over.
                Map<String, Object> listFilterDefaultSets = Optional.ofNullable((Map<String, Object>) commonFilter.get("listFilterDefaultSets")).orElse(new HashMap<>());
                List<Map<String, Object>> listGroupSets = Optional.ofNullable((List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets")).orElse(new ArrayList<>());
                for (Map<String, Object> listGroupSet : listGroupSets) {
                    // id: 分组筛选项id
                    String optionId = Util.null2String(listGroupSet.get("id"));
                    Map<String, FilterTree> datasetToFilter = new HashMap<>();
                    String conditionData = Util.null2String(listGroupSet.get("conditionData"));
                    // filterIsNull: 未配置为 false 时默认为 true
                    boolean filterIsNull = !"false".equals(Util.null2String(listGroupSet.get("filterIsNull")));
                    if (Util.isNotEmpty(conditionData)) {
                        // The parsed tree's filterIsNull is set before makeUpConfigFilterValue
                        // builds the final tree from it. A null or empty result skips the option.
                        FilterTree ft = JSONUtil.parse(conditionData, FilterTree.class);
                        if (ft != null) {
                            ft.setFilterIsNull(filterIsNull);
                        }
                        FilterTree filters = ConverterUtil.makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder()
                                .filter(ft)
                                .parentNode("")
                                .build());
                        if (filters == null || filters.isEmpty()) {
                            continue;
                        }
                        datasetToFilter.put(Dataset.from(dataset).datasetKey(), filters);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取filterCondition组件过滤配置
     */
    private static Map<String, Map<String, FilterTree>> getFilterByFilterConditions(List<Map<String, Object>> configs) {
        Map<String, Map<String, FilterTree>> result = new HashMap<>();
        if (configs == null || configs.size() == 0) {
            return result;
        }
        for (Map<String, Object> config : configs) {
            // Configs without a filterField list are skipped.
            if (!config.containsKey("filterField")) {
                continue;
            }
            List<Map<String, Object>> filterFields = (List<Map<String, Object>>) config.get("filterField");
            for (Map<String, Object> filterField : filterFields) {
                String actionType = Util.null2String(filterField.get("actionType"));
                Map<String, Object> fieldData = MapUtils.getMapObject(filterField, "fieldData");
                // For classification fields, each option id maps to one tree per dataset, keyed by
                // datasetKey and built from the option's conditionData entries. Conditions without
                // a dataset are skipped.
                if ("classification".equals(actionType)) {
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
                            // As with the other option sources, filterIsNull counts as true unless
                            // it reads "false".
                            boolean filterIsNull = !"false".equals(Util.null2String(condition.get("filterIsNull")));
                            Map<String, Object> filters = (Map<String, Object>) condition.get("filters");
                            FilterTree filterTree = FilterTree.from(filters);
                            if (filterTree != null) {
                                filterTree.setFilterIsNull(filterIsNull);
                            }
                            // Unlike the other makeUp calls, no parentNode is given here.
                            filterTree = ConverterUtil.makeUpConfigFilterValue(ConfigFilterMakeUpDto.builder()
                                    .filter(filterTree)
                                    .build());
                            // Conditions whose raw filters map is null or empty are left out of
                            // datasetToFilter.
                            if (filters == null || filters.isEmpty()) {
                                continue;
                            }
                            datasetToFilter.put(Dataset.from(dataset).datasetKey(), filterTree);
                        }
                        // The option is stored even when datasetToFilter stayed empty, and a
                        // repeated option id overwrites the earlier one.
                        result.put(id, datasetToFilter);
                    }
                } else if ("custom".equalsIgnoreCase(actionType)) {
                    Map<String, Object> customFields = MapUtils.getMapObject(fieldData, "customFields", Collections.emptyMap());
                    // Custom fields contribute only when their configType is "sql". Each
                    // filterInfo entry with a conditionSql becomes a sql_where leaf holding that
                    // text plus the field's type and compType, which customFilter later uses to
                    // choose between {value1}/{value2} and {value}.
                    if ("sql".equals(Util.null2String(customFields.get("configType")))) {
                        List<Map<String, Object>> filterInfo = MapUtils.getListMapObject(customFields, "filterInfo", Collections.emptyList());
                        for (Map<String, Object> filter : filterInfo) {
                            if (Util.isEmpty(filter.get("conditionSql"))) {
                                continue;
                            }
                            SqlHttpCondition sqlHttpCondition = new SqlHttpCondition();
                            sqlHttpCondition.setCondition(Util.null2String(filter.get("conditionSql")));
                            // 构造过滤树
                            FilterTree filterTree = new FilterTree();
                            filterTree.setIsParent(false);
                            filterTree.setType(DataConditionFilterType.sql_where.name());
                            filterTree.setData(sqlHttpCondition);
                            filterTree.setFieldType(Util.null2String(filterField.get("type")));
                            filterTree.setCompType(Util.null2String(filterField.get("compType")));
                            Map<String, FilterTree> map = new HashMap<>();
                            // The leaf is stored under inner key "0" and outer key filterInfo id;
                            // customFilter reads these keys using a FilterField id.
                            map.put("0", filterTree);
                            result.put(Util.null2String(filter.get("id")), map);
                        }
                    }
                }
            }
        }

        return result;
    }

}
