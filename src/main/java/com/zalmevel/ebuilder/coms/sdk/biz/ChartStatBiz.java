/*
 * Computes a chart's statistic once for a parent employee or department and once for each
 * subordinate or child department, returning one row per id. getStatChildrenDatas finds the parent
 * id in the query's condition tree and collects the child ids and their names. It then runs one
 * copied query per id on a thread pool. For each copy, updateStatChildrenConditionTree narrows the
 * conditions to that id and updateStatChildQueryDto turns the grouping into a plain total. Rows go
 * into one synchronized list, are sorted by their raw value and are then pruned by the value
 * filters in the config map. The pool's upper size is the static maxSize that Spring sets on the
 * bean.
 */
package com.zalmevel.ebuilder.coms.sdk.biz;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.FieldUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.enums.FormatType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ChartStatBiz {
    private static final Logger log = LoggerFactory.getLogger(ChartStatBiz.class);

    /**
     * Static so the static query methods can read it; it holds 0 until Spring calls the setter
     * below on the bean instance.
     */
    private static int maxSize;

    /**
     * Spring injects the property into this instance setter, which copies it into the static
     * field; the default is 5 when the property is absent.
     */
    @Value("${weaver.ebuilder.coms.threadpool.chartstat.max-size:5}")
    public void setMaxSize(int maxSize) {
        log.info("饼状图统计下级最大线程数：{}", maxSize);
        ChartStatBiz.maxSize = maxSize;
    }

    /**
     * With the empty config map, handleStatFilter finds no "measures" list and returns the sorted
     * rows unfiltered.
     */
    public static List<Map<String, Object>> getStatChildrenDatas(SourceType sourceType, QueryDto queryDto, NestedStopWatch stopWatch) {
        return getStatChildrenDatas(sourceType, queryDto, stopWatch, Collections.EMPTY_MAP);
    }

    /**
     * Returns an empty list in four cases: no group or stat fields, a first group field that is
     * neither an employee nor a department type, or a parent id that is missing or -1 in the
     * condition tree. Only the first group field and the first stat field are used.
     */
    public static List<Map<String, Object>> getStatChildrenDatas(SourceType sourceType, QueryDto queryDto, NestedStopWatch stopWatch, Map<String, Object> configMap) {
        List<Map<String, Object>> result = new ArrayList<>();
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
        if (Util.isEmpty(groupFields) || Util.isEmpty(groupStatFields)) {
            return result;
        }
        //重置groupConditionDtoPost，避免传递下去
        queryDto.setGroupConditionDtoPost(null);

        GroupFieldsDto groupFieldDto = groupFields.get(0);
        String fieldType = groupFieldDto.getFieldType();
        String fieldName = groupFieldDto.getFieldName();
        boolean isEmployee = FieldUtil.judgeEmployee(fieldType);
        boolean isDepartment = FieldUtil.judgeDepartment(fieldType);
        if (!isEmployee && !isDepartment) {
            return result;
        }

        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        // The parent is the value of the first condition leaf, in depth-first order, whose
        // condition id equals the grouped field's name.
        Long parentId = getStatChildrenParentId(conditionTrees, fieldName);
        if (parentId == null || parentId == -1) {
            return result;
        }

        GroupStatFieldDto statFieldDto = groupStatFields.get(0);
        String aggregator = Util.null2String(statFieldDto.getAggregator());
        int decimalLength = statFieldDto.getDecimalLength();
        boolean isLogic = SourceType.LOGIC == sourceType;
        // A count statistic is assumed when no aggregator is set or it is "count" in any letter
        // case; it decides below which key of the query result is read.
        boolean isCountStat = Util.isEmpty(aggregator) || "count".equalsIgnoreCase(aggregator);

        String groupKey = groupFieldDto.getFieldAlias();
        String statKey = statFieldDto.getFieldAlias();
        // Rows carry the display name under the group alias and the id under the alias plus "_id",
        // e.g. alias "dept" gives "dept_id".
        String groupKeyId = groupKey + "_id";

        //如果统计字段和前端排序字段一致，需要按照统计值排序
        List<OrderFieldDto> orderFields = queryDto.getOrderFields();
        // Sorting is descending unless an order field with the stat alias asks for ascending; if
        // several order fields match, the last one wins.
        boolean isAsc = false;
        if (Util.isNotEmpty(orderFields)) {
            for (OrderFieldDto orderField : orderFields) {
                String fieldAlias = Util.null2String(orderField.getFieldAlias());
                if (fieldAlias.equals(statKey)) {
                    isAsc = orderField.getIsAsc();
                }
            }
        }

        List<Long> childrenIdList = new ArrayList<>();
        String tenantKey = TenantContext.getCurrentTenantKey();
        Map<Long, String> nameMap = new HashMap<>();
        // The parent id goes first, so the parent gets its own query and row alongside its
        // children.
        childrenIdList.add(parentId);
        NestedStopWatch.start(stopWatch, "获取下级部门（人员）id");
        if (isEmployee) {
            // Subordinate ids arrive as one comma-separated string; an empty string means there
            // are none, and each part is converted with Util.getLongValue.
            String childrenIds = UserContext.getSubordinate(parentId);
            if (!"".equals(childrenIds)) {
                childrenIdList.addAll(Arrays.stream(childrenIds.split(",")).map(Util::getLongValue).collect(Collectors.toList()));
            }
            List<SimpleEmployee> employees = EbuilderSpringUtils.getBean(HrmCommonEmployeeService.class).queryByIds(childrenIdList, tenantKey);
            // On duplicate ids the first name is kept; the parent's name is then overwritten with
            // the last name from UserContext.
            nameMap = employees.stream().collect(Collectors.toMap(d -> d.getId(), d -> d.getName(), (e1, e2) -> e1));
            nameMap.put(parentId, UserContext.getUser(parentId).getLastName());
        }
        if (isDepartment) {
            // Child departments also come back as a comma-separated string, handled the same way
            // as the employee ids above.
            String childrenIds = UserContext.findChildDepartmentByDepartId(parentId, false, false, tenantKey);
            if (!"".equals(childrenIds)) {
                childrenIdList.addAll(Arrays.stream(childrenIds.split(",")).map(Util::getLongValue).collect(Collectors.toList()));
            }
            //查询名称时包含禁用部门
            List<HrmDepartment> departments = EbuilderSpringUtils.getBean(HrmCommonDepartmentService.class).queryOrgsByCondidtion(new HrmOrgCondition()
                    .setIds(childrenIdList).setTenantKey(TenantContext.getCurrentTenantKey()).setContainDisableOrg(true), HrmConditionResultType.BEAN.name());
            nameMap = departments.stream().collect(Collectors.toMap(d -> d.getId(), d -> d.getName(), (e1, e2) -> e1));
            ComInfoCache comInfoCache = EbuilderSpringUtils.getBean(ComInfoCache.class);
            // The parent department's name is taken from the cache and replaces any name the
            // department query returned for it.
            HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, parentId);
            nameMap.put(parentId, departmentComInfo.getName());
        }
        NestedStopWatch.stop(stopWatch);

        // The query is serialized once, and each task parses its own copy, so threads never share
        // or rewrite the same QueryDto.
        String queryDtoStr = JSONUtil.stringify(queryDto);
        // 执行查询
        ExecutorService executorService = ThreadPoolUtil.getPool("eBuilder-coms-getStatChildrenDatas-Thread-Pool", 5, maxSize, 60, 10, RunModeConstant.SYNQUEUE, new ThreadPoolExecutor.CallerRunsPolicy());
        // The count equals the number of ids; each task counts down in its finally block even when
        // it fails, so await returns once every task has ended.
        CountDownLatch countDownLatch = new CountDownLatch(childrenIdList.size());
        final Map<Long, String> finalNameMap = nameMap;
        NestedStopWatch.start(stopWatch, "调用getStatDatas获取数据");
        for (Long childId : childrenIdList) {
            // The task that is running now is captured on the submitting thread, so each async
            // timing can be recorded under it.
            NestedStopWatch.Task runningTask = NestedStopWatch.getRunningTask(stopWatch);
            executorService.execute(() -> {
                try {
                    Map<String, Object> map = new HashMap<>();
                    QueryDto childQueryDto = JSONUtil.parse(queryDtoStr, QueryDto.class);
                    // Children get their copy's condition rewritten to their own id; the parent
                    // keeps the original condition and its row is marked "isParent".
                    if (!childId.equals(parentId)) {
                        ConditionTreeDto trees = childQueryDto.getConditionTrees();
                        updateStatChildrenConditionTree(trees, Util.null2String(childId), fieldName);
                    } else {
                        map.put("isParent", "true");
                    }
                    updateStatChildQueryDto(childQueryDto);
                    Integer asyncTask = NestedStopWatch.startAsyncTask(stopWatch, "获取数据，childId：" + childId, runningTask);
                    // Each query carries no grouping, so it returns a single total for its id.
                    Map<String, Object> statDataResult = DataSetServiceProxy.get().getStatDatas(sourceType, childQueryDto);
                    NestedStopWatch.stopAsyncTask(stopWatch, asyncTask);
                    String value = "";
                    List<Map<String, Object>> fields = (List<Map<String, Object>>) statDataResult.get("fields");
                    // For non-logic sources, a count statistic reads the top-level "count".
                    // Otherwise the first entry of "fields" is read under the lowercased
                    // aggregator, e.g. "SUM" gives "sum", while DISTINCTCOUNT maps to
                    // "distinctCount". A missing key leaves the value as "".
                    if (isCountStat && !isLogic) {
                        value = Util.null2String(statDataResult.get("count"));
                    } else if (fields != null && fields.size() > 0) {
                        Map<String, Object> statResult = fields.get(0);
                        String key = aggregator.toLowerCase();
                        if (AggregatorType.DISTINCTCOUNT.name().equals(aggregator)) {
                            key = "distinctCount";
                        }
                        if (statResult.containsKey(key)) {
                            value = Util.null2String(statResult.get(key));
                        }
                    }
                    // The raw value is kept under "value" for sorting and filtering, and the
                    // formatted one under the stat alias for display.
                    map.put("value", value);
                    String formatValue = FormatType.DEFAULT.format(value, decimalLength);
                    map.put(statKey, formatValue);
                    map.put(groupKeyId, Util.null2String(childId));
                    // The name is null when the id was not found among the queried employees or
                    // departments.
                    map.put(groupKey, finalNameMap.get(childId));
                    // 多个线程同时写入结果
                    synchronized (result) {
                        result.add(map);
                    }
                } catch (Exception e) {
                    // A failed child is logged and contributes no row, so the result can hold
                    // fewer rows than there are ids.
                    log.info("getStatChildrenDatas error：", e);
                } finally {
                    countDownLatch.countDown();
                }
            });
        }
        try {
            // If the wait is interrupted, the interruption is logged and the method carries on
            // with the rows added so far.
            countDownLatch.await();
        } catch (InterruptedException e) {
            log.info("getStatChildrenDatas等待中断异常：", e);
        }
        NestedStopWatch.stop(stopWatch);

        // 对结果进行排序
        boolean finalIsAsc = isAsc;
        // Values are compared as numbers rather than strings: "10" sorts above "9" in descending
        // order, although as strings "9" would come first.
        result.sort((o1, o2) -> {
            if (finalIsAsc) {
                return BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(o1.get("value")))).compareTo(BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(o2.get("value")))));
            }
            return BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(o2.get("value")))).compareTo(BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(o1.get("value")))));
        });

        // Filtering runs after sorting; the stream filter keeps the sorted order of the rows that
        // remain.
        List<Map<String, Object>> datas = handleStatFilter(result, configMap);
        return datas;
    }

    /**
     * 指标过滤处理
     *
     * @param datas
     */
    private static List<Map<String, Object>> handleStatFilter(List<Map<String, Object>> datas, Map<String, Object> config) {
        // Each measure that has a statFilters map narrows the rows further, so a row survives only
        // if it passes every measure's filter. Each filter tests the row's "value". filterIsNull
        // is true unless the config's statFilterIsNull is exactly "false".
        if (Util.isNotEmpty(datas) && config.get("measures") instanceof List) {
            List<Map<String, Object>> measures = (List<Map<String, Object>>) config.get("measures");
            for (Map<String, Object> measure : measures) {
                // 没有值的值筛选条件不过滤
                boolean filterIsNull = !"false".equals(Util.null2String(config.get("statFilterIsNull")));
                String measureKey = Util.null2String(measure.get("shortKey"));
                if (measure.get("statFilters") instanceof Map) {
                    Map<String, Object> filter = (Map<String, Object>) measure.get("statFilters");
                    datas = datas.stream().filter(data -> handleStatFilter(filter, measureKey, filterIsNull, data)).collect(Collectors.toList());
                }
            }
        }
        return datas;
    }

    /**
     * 值筛选处理
     *
     * @param filter
     * @param measureKey
     * @param filterIsNull
     * @param chartData
     * @return
     */
    private static boolean handleStatFilter(Map<String, Object> filter, String measureKey, boolean filterIsNull, Map<String, Object> chartData) {
        // Returns true to keep the row. Empty filters, and groups with neither data nor conditions
        // that are not flagged as parents, keep every row.
        if (Util.isEmpty(filter)) {
            return true;
        }
        // 没有条件
        if (Util.isEmpty(filter.get("datas")) && Util.isEmpty(filter.get("conditions")) && !"true".equals(Util.null2String(filter.get("isParent")))) {
            return true;
        }
        try {
            // A group node folds its children left to right: relationship 1 combines them with
            // AND, any other value with OR. For example, children true and false give false under
            // AND and true under OR. A group with no children keeps the row.
            if (filter.containsKey("datas") || "true".equals(Util.null2String(filter.get("isParent")))) {
                int relationship = Util.getIntValue(filter.get("relationship"));
                Boolean flag = null;
                List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filter.get("datas")).orElse(new ArrayList<>(1));
                for (Map<String, Object> data : datas) {
                    boolean subFlag = handleStatFilter(data, measureKey, filterIsNull, chartData);
                    if (flag != null) {
                        flag = relationship == 1 ? flag && subFlag : flag || subFlag;
                    } else {
                        flag = subFlag;
                    }
                }
                if (flag == null) {
                    flag = true;
                }
                return flag;
            } else {
                // A leaf node compares the row's raw value with the condition's value using the
                // function named in "func".
                Map<String, Object> condition = (Map<String, Object>) filter.get("conditions");
                String oldFuncName = Util.null2String(condition.get("func"));
                String type = Util.null2String(condition.get("type"));
                String value = Util.null2String(condition.get("value"));
                // For a variable-field condition, the value is a map, and the id of its
                // compareVarField is wrapped in braces to form a variable, e.g. id "abc" gives
                // "{abc}".
                if ("varField".equals(type)) {
                    String varFieldId = Util.null2String(((Map<String, Object>) ((Map<String, Object>) condition.get("value")).get("compareVarField")).get("id"));
                    value = "{" + varFieldId + "}";
                }
                String rawValue = value;
                // If a variable resolves to empty or stays unchanged, the row is kept when
                // filterIsNull is set; otherwise the function switches to the EMPTY type's value.
                boolean needParse = VariableParserBiz.needParse(value);
                if (needParse) {
                    value = VariableParserBiz.parse(value, oldFuncName);
                    if (Util.isEmpty(value) || value.equals(rawValue)) {
                        if (filterIsNull) {
                            return true;
                        }
                        oldFuncName = FuncType.EMPTY.value();
                    }
                }
                switch (oldFuncName) {
                    // eq and neq compare strings, so "5" does not equal "5.0" even though the
                    // numbers match.
                    case "eq":
                    case "aggregate":
                        // 字符串比较
                        return Util.null2String(chartData.get("value")).equals(Util.null2String(value));
                    case "neq":
                    case "unaggregate":
                        // 字符串比较
                        return !Util.null2String(chartData.get("value")).equals(Util.null2String(value));
                    // gt, gte, lt and lte compare both sides as doubles converted to BigDecimal.
                    case "gt":
                        return BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(chartData.get("value")))).compareTo(BigDecimal.valueOf(Util.getDoubleValue(value))) > 0;
                    case "gte":
                        return BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(chartData.get("value")))).compareTo(BigDecimal.valueOf(Util.getDoubleValue(value))) >= 0;
                    case "lt":
                        return BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(chartData.get("value")))).compareTo(BigDecimal.valueOf(Util.getDoubleValue(value))) < 0;
                    case "lte":
                        return BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(chartData.get("value")))).compareTo(BigDecimal.valueOf(Util.getDoubleValue(value))) <= 0;
                    case "empty":
                        return "".equals(Util.null2String(chartData.get("value")));
                    case "nempty":
                        return !"".equals(Util.null2String(chartData.get("value")));
                    // The range is inclusive at both ends: "[1,10]" keeps the values 1 through 10.
                    // A value without surrounding brackets rejects the row.
                    case "range":
                        if (value.startsWith("[") && value.endsWith("]")) {
                            String[] rangeValue = value.substring(1, value.length() - 1).split(",");
                            return BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(rangeValue[0]).trim())).compareTo(BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(chartData.get("value"))))) <= 0 && BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(chartData.get("value")))).compareTo(BigDecimal.valueOf(Util.getDoubleValue(Util.null2String(rangeValue[1]).trim()))) <= 0;
                        }
                        return false;
                    // An unknown function name keeps the row.
                    default:
                        return true;
                }
            }
        } catch (Exception e) {
            // After an error is logged, control falls through to the final return, so the row is
            // kept.
            log.error("处理图表值筛选条件异常", e);
        }
        return true;
    }

    /**
     * Turns the copied grouped query into a plain statistic query: grouping is cleared, the
     * group-count flag is turned off, and each group stat field is copied into a StatFieldDto with
     * the same aggregator and flags.
     */
    private static void updateStatChildQueryDto(QueryDto childQueryDto) {
        // The group stat fields are read before the setter below replaces them with an empty list;
        // reading them afterwards would copy nothing.
        List<GroupStatFieldDto> groupStatFields = childQueryDto.getGroupStatFields();

        childQueryDto.setGroupFields(Collections.emptyList());
        childQueryDto.setGroupStatFields(Collections.emptyList());

        List<StatFieldDto> statFieldDtos = new ArrayList<>();
        childQueryDto.setStatFields(statFieldDtos);
        childQueryDto.setStatGroupCount(false);

        for (GroupStatFieldDto groupStatFieldDto : groupStatFields) {
            StatFieldDto statFieldDto = new StatFieldDto();
            statFieldDto.setObjId(groupStatFieldDto.getObjId());
            statFieldDto.setFieldId(groupStatFieldDto.getFieldId());
            statFieldDto.setFieldName(groupStatFieldDto.getFieldName());
            statFieldDto.setAggregator(groupStatFieldDto.getAggregator());
            statFieldDto.setStatSum(groupStatFieldDto.isStatSum());
            statFieldDto.setStatMax(groupStatFieldDto.isStatMax());
            statFieldDto.setStatAvg(groupStatFieldDto.isStatAvg());
            statFieldDto.setStatMin(groupStatFieldDto.isStatMin());
            statFieldDto.setStatDistinctCount(groupStatFieldDto.isStatDistinctCount());
            statFieldDto.setDecimalLength(groupStatFieldDto.getDecimalLength());
            statFieldDto.setStatPercent(groupStatFieldDto.isStatPercent());
            statFieldDto.setMainField(groupStatFieldDto.getMainField());

            statFieldDtos.add(statFieldDto);
        }
        childQueryDto.setStatFields(statFieldDtos);
    }


    /**
     * Searches depth-first and returns the value of the first leaf whose condition id equals
     * fieldName, converted with Util.getLongValue; it returns null when no leaf matches.
     */
    private static Long getStatChildrenParentId(ConditionTreeDto conditionTrees, String fieldName) {
        Long parentId = null;
        Boolean isParent = conditionTrees.getIsParent();
        if (isParent) {
            List<ConditionTreeDto> conditionList = Optional.ofNullable(conditionTrees.getConditionList()).orElse(Collections.emptyList());
            for (ConditionTreeDto conditionTreeDto : conditionList) {
                Long id = getStatChildrenParentId(conditionTreeDto, fieldName);
                if (id == null) {
                    continue;
                }
                return id;
            }
        } else {
            if (fieldName.equals(conditionTrees.getConditionId())) {
                parentId = Util.getLongValue(conditionTrees.getConditionValue());
            }
        }
        return parentId;
    }

    /**
     * Rewrites every leaf whose condition id equals fieldName, not just the first one, so that it
     * targets childId.
     */
    private static void updateStatChildrenConditionTree(ConditionTreeDto conditionTrees, String childId, String fieldName) {
        if (conditionTrees.getIsParent()) {
            List<ConditionTreeDto> conditionList = conditionTrees.getConditionList();
            for (ConditionTreeDto condition : conditionList) {
                updateStatChildrenConditionTree(condition, childId, fieldName);
            }
        } else {
            String conditionId = conditionTrees.getConditionId();
            if (fieldName.equals(conditionId)) {
                String conditionType = conditionTrees.getConditionType();
                // An employee leaf becomes an OR group (relationship "0") with two leaves on the
                // same field: an "eq" leaf and a "sub" leaf, both on childId.
                if (FieldUtil.judgeEmployee(conditionType)) {
                    // 下级人员 构造为or
                    conditionTrees.setRelationship("0");
                    conditionTrees.setIsParent(true);
                    // The objId is saved before the leaf's fields are cleared, so both new child
                    // leaves inherit it.
                    String objId = conditionTrees.getObjId();
                    conditionTrees.setObjId(null);
                    conditionTrees.setConditionType(null);
                    conditionTrees.setConditionId(null);
                    conditionTrees.setCompareType(null);
                    conditionTrees.setConditionValue(null);
                    conditionTrees.setMainField(false);
                    conditionTrees.setTableFieldMainField(false);
                    // 构造conditionList
                    List<ConditionTreeDto> conditionTreeDtoList = new ArrayList<>();
                    ConditionTreeDto conditionTreeDto1 = new ConditionTreeDto();
                    conditionTreeDto1.setIsParent(false);
                    conditionTreeDto1.setObjId(objId);
                    conditionTreeDto1.setConditionId(conditionId);
                    conditionTreeDto1.setConditionType(conditionType);
                    conditionTreeDto1.setCompareType("eq");
                    conditionTreeDto1.setConditionValue(childId);
                    conditionTreeDto1.setMainField(true);
                    conditionTreeDtoList.add(conditionTreeDto1);

                    ConditionTreeDto conditionTreeDto2 = new ConditionTreeDto();
                    conditionTreeDto2.setIsParent(false);
                    conditionTreeDto2.setObjId(objId);
                    conditionTreeDto2.setConditionId(conditionId);
                    conditionTreeDto2.setConditionType(conditionType);
                    conditionTreeDto2.setCompareType("sub");
                    conditionTreeDto2.setConditionValue(childId);
                    conditionTreeDto2.setMainField(true);
                    conditionTreeDtoList.add(conditionTreeDto2);

                    conditionTrees.setConditionList(conditionTreeDtoList);
                } else if (FieldUtil.judgeDepartment(conditionType)) {
                    // 下级部门
                    conditionTrees.setConditionValue(childId);
                    conditionTrees.setCompareType("subSelf");
                }
            }
        }
    }

}
