/*
 * Computes the figures shown by a digital panel component: one main statistic per configured
 * panel, plus optional calculation entries for year-over-year, period-over-period, comparison and
 * original values. Every getData overload ends in the seven-argument componentConfig variant. That
 * variant captures the caller's request parameters, tenant, user and trace id, submits one
 * DigitalPanelTaskRunner per panel to a thread pool, and waits on a CountDownLatch. A runner
 * either reads a per-user count for collect panels, or resolves the panel's dataset and filters
 * and calls getStatData or getSqlData for the main value and getStatDatas for calculation fields.
 * It appends its result, tagged with its panel index, to a shared list, which the caller
 * gap-fills, sorts by that index and returns under panels.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.errorcode.builder.ErrorCodeBuilder;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.HttpUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.common.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.service.DigitalPanelService;
import com.zalmevel.ebuilder.coms.dev.base.service.EbPageDatasetService;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.enums.EtFieldType;
import com.zalmevel.ebuilder.coms.sdk.enums.FormatType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.my.api.common.entity.RenderCountDTO;
import com.zalmevel.my.api.common.rest.CommonRest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数字面板组件service
 *
 */
@Service
public class DigitalPanelServiceImpl extends BaseServiceImpl implements DigitalPanelService {
    private static final Logger log = LoggerFactory.getLogger(DigitalPanelServiceImpl.class);
    /**
     * Taken from the proxy in the constructor; it serves BIZ statistics, QueryDto statistics for
     * other source types, and SQL row queries.
     */
    private DataSetService dataSetService;

    @RpcReference
    private CommonRest commonRest;

    @Autowired
    private EbPageDatasetService ebPageDatasetService;

    private final int CPU_SIZE = Runtime.getRuntime().availableProcessors();
    private final int MAX_THREAD_SIZE = CPU_SIZE << 1;
    private ExecutorService poolExecutor;

    {
        // Runs as an instance initializer, so it runs before the constructor body. With
        // CallerRunsPolicy, a task the pool rejects runs on the submitting thread; that task still
        // counts the latch down in its finally block, so getData's await still returns.
        poolExecutor = ThreadPoolUtil
                .getPool("ebuilderDigitalPoolExecutor", 50, 200, 60, 0, RunModeConstant.LBQUEUE, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Keeps the service object from the proxy, not the proxy, and every dataset query in this
     * class goes through that object.
     */
    public DigitalPanelServiceImpl(DataSetServiceProxy dataSetServiceProxy) {
        this.dataSetService = dataSetServiceProxy.getProxy();
    }

    /**
     * The cast on null selects the ConditionTreeDto overload; an uncast null would match both that
     * overload and the seven-argument parentCompId overload, and the call would not compile.
     */
    @Override
    public Map<String, Object> getData(Long pageId, String compId, String filterFields, String pageFilter, String conditionComIds, String permissionType) {
        return getData(pageId, compId, filterFields, pageFilter, conditionComIds, permissionType, (ConditionTreeDto) null);
    }

    /**
     * Forwards with a null mainListData to the overload that loads the config through the parent
     * component.
     */
    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, String filterFields, String pageFilter, String conditionComIds, String permissionType) {
        return getData(pageId, compId, parentCompId, filterFields, pageFilter, conditionComIds, permissionType, null);
    }

    /**
     * 根据父组件获取组件配置后取数
     *
     * @param pageId
     * @param compId
     * @param parentCompId
     * @param filterFields
     * @param pageFilter
     * @param conditionComIds
     * @param permissionType
     * @param mainListData
     * @return
     */
    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, String filterFields, String pageFilter, String conditionComIds, String permissionType, String mainListData) {
        // The config comes from getComponentConfigByParentCompId; mainListData is passed through
        // so runners can apply it to tree-style panel filters.
        Map<String, Object> componentConfig = getComponentConfigByParentCompId(pageId, compId, parentCompId);
        return getData(componentConfig, filterFields, pageFilter, conditionComIds, permissionType, mainListData);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, String filterFields, String pageFilter, String conditionComIds, String permissionType, ConditionTreeDto conditionTreeDtoFilter) {
        // This overload passes conditionTreeDtoFilter on to the variant that takes it.
        Map<String, Object> componentConfig = getComponentConfig(pageId, compId);
        // Loads the config for compId alone and continues down the componentConfig overloads with
        // the given condition tree and no mainListData.
        return getData(componentConfig, filterFields, pageFilter, conditionComIds, permissionType, conditionTreeDtoFilter);
    }

    /**
     * This overload and the next reach the full variant with a null condition tree; they differ
     * only in whether mainListData is forwarded.
     */
    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, String filterList, String pageFilter, String conditionComIds, String permissionType) {
        return getData(componentConfig, filterList, pageFilter, conditionComIds, permissionType, null, null);
    }

    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, String filterList, String pageFilter, String conditionComIds, String permissionType, String mainListData) {
        return getData(componentConfig, filterList, pageFilter, conditionComIds, permissionType, null, mainListData);
    }

    /**
     * @param componentConfig 数字面板组件配置
     * @param filterList      条件组件筛选条件
     * @param pageFilter      全局筛选表达式
     * @param conditionComIds 条件组件id集合
     * @param permissionType  权限类型
     * @return
     */
    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, String filterList, String pageFilter, String conditionComIds, String permissionType, ConditionTreeDto conditionTreeDtoFilter) {
        return getData(componentConfig, filterList, pageFilter, conditionComIds, permissionType, conditionTreeDtoFilter, null);
    }

    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, String filterList, String pageFilter, String conditionComIds, String permissionType, ConditionTreeDto conditionTreeDtoFilter, String mainListData) {
        Map<String, Object> result = new HashMap<>();
        // Tenant, user and eteams id are read on the calling thread and handed to every task,
        // which sets them on its own pool thread through TenantRpcContext.
        String tenantKey = TenantContext.getCurrentTenantKey();
        Long userId = UserContext.getUserId();
        String eteamsId = SecurityUtil.getEteamsId();
        // 数据请求线程中替换request中内容
        HttpServletRequest request = RequestHolder.getRequest();
        Map<String, String> requestParams = null;
        if (request == null) {
            // 无request时使用当前线程保存的请求参数
            Map<String, String> holder = RequestParamsHolder.getRequestParams();
            if (holder != null) {
                requestParams = holder;
            } else {
                requestParams = new HashMap<>();
            }
        } else {
            // Takes the request parameters as HttpUtil.getParams returns them and adds the raw
            // cookie header under the key cookie, so it travels to the worker threads with the
            // other parameters through RequestParamsHolder.
            requestParams = HttpUtil.getParams(request);
            String cookie = request.getHeader("cookie");
            requestParams.put("cookie", cookie);
        }
        // panels holds one config map per panel, and each map's list index becomes that panel's
        // rank, which fixes its position in the response.
        List<Map<String, Object>> panelConfigs = (List<Map<String, Object>>) componentConfig.get("panels");
        // Workers append from pool threads, so the list must be thread-safe; arrival order is
        // arbitrary and is restored by rank later.
        List<Map<String, Object>> panelDatas = new CopyOnWriteArrayList<>();
        try {
            // The latch starts at the panel count and each runner counts down exactly once in its
            // finally block, so await returns only after every submitted task has finished, with
            // or without an error.
            final CountDownLatch countDownLatch = new CountDownLatch(panelConfigs.size());
            // The trace id is copied into each task so that log lines written on pool threads
            // carry the same MDC traceId as the request.
            String traceId = MDC.get("traceId");
            for (int i = 0; i < panelConfigs.size(); i++) {
                poolExecutor.submit(new DigitalPanelTaskRunner(panelDatas, panelConfigs.get(i), componentConfig, mainListData, filterList, conditionTreeDtoFilter, pageFilter, requestParams, permissionType, i, userId, tenantKey, traceId, eteamsId, countDownLatch));
            }
            countDownLatch.await();
        } catch (Exception e) {
            // An interrupted await or a failed submit ends up here; getData then continues with
            // whatever entries exist and fills the missing ranks below.
            log.error("err", e);
        }
        // 过滤未处理到的数字面板
        List<Integer> rankList = panelDatas.stream().map(panel -> Util.getIntValue(panel.get("rank"))).collect(Collectors.toList());
        // 发生异常的数字面板
        if (rankList.size() < panelConfigs.size()) {
            // Example: with three panels where only ranks 0 and 2 reported, rank 1 gets an entry
            // with an empty main and an empty calcs list, so the response still has an entry for
            // that panel.
            for (int i = 0; i < panelConfigs.size(); i++) {
                if (!rankList.contains(i)) {
                    Map<String, Object> panelData = new HashMap<>();
                    panelData.put("main", "");
                    panelData.put("calcs", new ArrayList<>());
                    panelData.put("rank", i);
                    panelDatas.add(panelData);
                }
            }
        }
        // Sorting by rank restores configuration order; rank is then removed from each map in
        // place, so it does not appear in the response maps.
        panelDatas = panelDatas.stream().sorted(Comparator.comparing(e -> Util.getIntValue(e.get("rank")))).map(p -> { p.remove("rank"); return p;}).collect(Collectors.toList());
        result.put("panels", panelDatas);
        return result;
    }


    @Override
    public List<Map<String, Object>> getData4Gauge(Map<String, Object> configMap, String filterFields, String pageFilter, String conditionComIds, String permissionType) {
        return getData4Gauge(configMap, filterFields, pageFilter, conditionComIds, permissionType, null);
    }

    /**
     * 仪表盘统计数据：将configMap中的度量转换为数字面板配置后取数
     *
     * @param configMap
     * @param filterFields
     * @param pageFilter
     * @param conditionComIds
     * @param permissionType
     * @param conditionTreeDtoFilter
     * @return
     */
    @Override
    public List<Map<String, Object>> getData4Gauge(Map<String, Object> configMap, String filterFields, String pageFilter, String conditionComIds, String permissionType, ConditionTreeDto conditionTreeDtoFilter) {

        // The gauge measures are turned into a panel list so the digital panel path can compute
        // one value per measure.
        Map<String, Object> digitalPanelConfig = new HashMap<>();
        List<Map<String, Object>> measures = (List<Map<String, Object>>) configMap.get("measures");
        // Each measure map from configMap is modified in place and reused as a panel config; it
        // also receives the component's searchConditions and dataset.
        measures = measures.stream().map((map) -> {
            //条件组件配置 为新版配置 返回true
            boolean isNewFilter = configMap.get("filter") instanceof Map || (map.get("filters") instanceof Map);
            map.put("searchConditions", configMap.get("searchConditions"));
            // New-format filters are condition trees, merged with the component-level tree by
            // mergeTrees. Old-format filters are lists; the component filter list is appended to
            // the measure's own list, which changes that list, and a missing list starts empty.
            if (isNewFilter) {
                Map<String, Object> filters = (Map<String, Object>) map.get("filters");
                Map<String, Object> filter = (Map<String, Object>) configMap.get("filter");
                map.put("filters", QueryFilterBiz.mergeTrees(filters, filter));
                map.put("dataset", configMap.get("dataset"));
            } else {
                List<Map<String, Object>> filters = (List<Map<String, Object>>) map.get("filters");
                filters = filters == null ? new ArrayList<>() : filters;
                List<Map<String, Object>> filter = (List<Map<String, Object>>) configMap.get("filter");
                if (filter != null) {
                    filters.addAll(filter);
                }
                map.put("filters", filters);
                map.put("dataset", configMap.get("dataset"));
            }
            return map;
        }).collect(Collectors.toList());
        digitalPanelConfig.put("panels", measures);
        // barType Gauge makes each runner build its condition-component filter with
        // getFiltersByCondition instead of getDigitalPanelFilter.
        digitalPanelConfig.put("barType", "Gauge");
        // 调用数字面板的方法获取数据
        List<Map<String, Object>> responseList = (List<Map<String, Object>>) getData(digitalPanelConfig, filterFields, pageFilter, conditionComIds, permissionType, conditionTreeDtoFilter).get("panels");
        // Each response keeps only the panel's main value, under value, and calcs are dropped; the
        // order follows measures because getData sorts by rank.
        return responseList.stream().map(obj -> {
            Map<String, Object> item = new HashMap<>();
            item.put("value", obj.get("main"));

            return item;
        }).collect(Collectors.toList());
    }

    /**
     * 数字面板计算指标数据
     *
     * @param componentConfig       组件配置
     * @param panelConfig           数字面板配置
     * @param calcFields            计算指标
     * @param commonFilterFields    通用前端条件组件过滤条件
     * @param filterTree
     * @param pageFilter
     * @param conditionTreeDtoFilter 条件参数
     * @return
     */
    public List<Map<String, Object>> getStatDatas(Map<String, Object> componentConfig, Map<String, Object> panelConfig, List<Map<String, Object>> calcFields, List<Map<String, Object>> commonFilterFields, Map<String, Object> filterTree, String pageFilter, String permissionType, ConditionTreeDto conditionTreeDtoFilter) {
        // Builds one result map per calculation field, in field order; a field that matches no
        // branch, or whose branch finds nothing, contributes an empty map, so the list length
        // equals calcFields' length.
        List<Map<String, Object>> values = new ArrayList<>();
        for (Map<String, Object> calcField : calcFields) {
            String countType = Util.null2String(calcField.get("countType"));
            String dataType = Util.null2String(calcField.get("dataType"));
            // 计算指标数值
            Map<String, Object> value = new HashMap<>();
            // A non-empty dataType other than calc selects the original-value path; the origin
            // check is a substring test on the word origin, so origin itself matches.
            if (!Util.isEmpty(dataType) && !"calc".equalsIgnoreCase(dataType)) {
                if ("origin".contains(dataType)) {
                    //原值
                    Map<String, Object> originFilter = (Map<String, Object>) calcField.get("filter");
                    Map<String, Object> originFilterTree = filterTree;
                    if (Util.isNotEmpty(originFilter)) {
                        // filterIsNull is true unless the config holds exactly the string false,
                        // so a missing value counts as true; the same rule is used for comparison
                        // fields and panels.
                        Boolean filterIsNull = !("false".equals(Util.null2String(originFilter.get("filterIsNull"))));
                        // The merged tree is kept in a local variable, so later calculation fields
                        // in the same loop still use the unmerged filterTree.
                        originFilterTree = QueryFilterBiz.mergeTrees(QueryFilterBiz.analysisConfigFilter(originFilter, null, filterIsNull), filterTree);
                    }
                    // The dataset query reads the source under datasource, so dataset is copied
                    // there when datasource is missing; this writes into the passed
                    // componentConfig, which is the runner's own dataConfig.
                    if (!componentConfig.containsKey("datasource") && Objects.nonNull(componentConfig.get("dataset"))) {
                        componentConfig.put("datasource", componentConfig.get("dataset"));
                    }
                    List<Map<String, Object>> fields = (List<Map<String, Object>>) calcField.get("fields");
                    // processOriginDatas reads only the first row of this result.
                    List<Map<String, Object>> datas = ebPageDatasetService.getData(componentConfig, 1, originFilterTree, permissionType);
                    processOriginDatas(value, fields, datas);
                }
            } else if ("YOY,MOM".contains(countType)) {
                // 同比、环比
                List<Map<String, Object>> filterFields = getTBOrHBFilterFields(calcField);
                // countType is matched by substring of the text YOY,MOM. getTBOrHBFilterFields
                // returns either nothing, when there is no timeField, or exactly two fields: index
                // 0 the base period and index 1 the period it is compared with.
                if (filterFields.size() > 0) {
                    List<Map<String, Object>> baseFilterFields = new ArrayList<>(Arrays.asList(filterFields.get(0)));
                    List<Map<String, Object>> compareFilterFields = new ArrayList<>(Arrays.asList(filterFields.get(1)));
                    Map<String, Object> mainStatField = getStatField(panelConfig);
                    // 同环比取统计值都是默认格式化
                    mainStatField.put("showType", FormatType.DEFAULT);
                    // 加上通用前端条件组件筛选项
                    baseFilterFields.addAll(commonFilterFields);
                    // Both statistics use the same stat field and filterTree and differ only in
                    // their date field; the common filters are appended after the date field in
                    // each list.
                    String baseValue = getStatData(componentConfig, mainStatField, baseFilterFields, filterTree, pageFilter, permissionType, conditionTreeDtoFilter);
                    compareFilterFields.addAll(commonFilterFields);
                    String compareValue = getStatData(componentConfig, mainStatField, compareFilterFields, filterTree, pageFilter, permissionType, conditionTreeDtoFilter);
                    // Both values go through new BigDecimal, so an empty or non-numeric statistic
                    // throws NumberFormatException; that propagates to the runner, which then
                    // records an empty main and empty calcs for the whole panel.
                    String percent = NumberUtil.percentBigDecimal(new BigDecimal(baseValue), new BigDecimal(compareValue), 2);
                    // 保存同比、环比
                    value.put("base", baseValue);
                    value.put("compare", compareValue);
                    value.put("percent", percent);
                }
            } else if ("COMPARISONTAG".equals(countType)) {
                //比较项
                Map<String, Object> targetField = MapUtils.getMap(calcField, "targetField");
                Map<String, Object> dataset = MapUtils.getMap(targetField, "dataset");
                Map<String, Object> field = MapUtils.getMap(targetField, "field");
                Boolean filterIsNull = !("false".equals(Util.null2String(field.get("filterIsNull"))));
                Map<String, Object> filters = new HashMap<>();
                if (field.containsKey("filters")) {
                    // The dataset type must name a SourceType constant, or valueOf throws
                    // IllegalArgumentException.
                    filters = QueryFilterBiz.analysisConfigFilter(MapUtils.getMap(field, "filters"), null, filterIsNull, SourceType.valueOf(Util.null2String(dataset.get("type"))), Util.null2String(dataset.get("groupId")), new HashMap<>());
                }
                String compareValue = getStatData(targetField, getStatField(field), new ArrayList<>(), filters, "", permissionType, null);
                value.put("compare", compareValue);

            }
            values.add(value);
        }
        return values;
    }

    /**
     * 处理数字面板 计算指标原值数据
     *
     * @param fields 原值字段列表
     * @param datas  原值数据列表
     */
    private void processOriginDatas(Map<String, Object> value, List<Map<String, Object>> fields, List<Map<String, Object>> datas) {
        // With no rows the value gets no origin entry.
        if (Util.isEmpty(datas)) {
            return;
        }
        // Keys are matched case-insensitively and a field's _text column wins over the raw column
        // when present: for field status and row {STATUS_TEXT: Open, STATUS: 1}, the stored value
        // is Open.
        fields.forEach(e -> {
            String fieldName = Util.null2String(e.get("name"));
            String fieldNameText = fieldName + "_text";
            Map<String, Object> data = datas.get(0);
            Map<String, Object> caseInsensitiveMap = new CaseInsensitiveMap(data);
            Map<String, Object> fieldMap = new HashMap<>();
            if (caseInsensitiveMap.containsKey(fieldNameText)) {
                //文本
                fieldMap.put(fieldName, Util.null2String(caseInsensitiveMap.get(fieldNameText)));
            } else {
                //原始值
                fieldMap.put(fieldName, Util.null2String(caseInsensitiveMap.get(fieldName)));
            }
            value.put("origin", fieldMap);
        });
    }

    /**
     * 获取同环比的时间条件筛选项
     *
     * @param countObj 数字面板计算指标配置
     * @return
     */
    private List<Map<String, Object>> getTBOrHBFilterFields(Map<String, Object> countObj) {
        // Builds the date filters for a year-over-year or period-over-period comparison from the
        // calculation's countType, ratioType, timeField and baseDate.
        List<Map<String, Object>> filterFields = new ArrayList<>();
        String countType = Util.null2String(countObj.get("countType"));
        String ratioType = Util.null2String(countObj.get("ratioType"));
        Map<String, Object> timeField = (Map<String, Object>) countObj.get("timeField");
        // Without a timeField the empty list makes getStatDatas skip the comparison.
        if (timeField == null) {
            return filterFields;
        }
        String fieldName = Util.null2String(timeField.get("name"));
        String objId = Util.null2String(timeField.get("objId"));
        String baseDate = "";

        Calendar calendar = Calendar.getInstance();
        String offsetDate = "";
        String rangeStartDate = null;
        String rangeEndDate = null;
        // baseDate may hold variables that VariableParserBiz resolves. A result shorter than four
        // characters, or baseDateType current, is replaced by an empty string, and each case below
        // then defaults to the current year, month or date.
        String countBaseDate = VariableParserBiz.parse(Util.null2String(countObj.get("baseDate")));
        if (countBaseDate.length() >= 4 && !"current".equalsIgnoreCase(Util.null2String(countObj.get("baseDateType")))) {
            // Bracketed input is a range. For example, [Y-01, Y-03] gives Y-01-01 and the last day
            // of March as DateUtil.getLastDayOfMonth returns it, and [Y, Y] gives Y-01-01 to
            // Y-12-31; a full date is kept. The text must contain a comma, or reading the second
            // element throws ArrayIndexOutOfBoundsException. ratioType becomes range whatever it
            // was.
            if (countBaseDate.startsWith("[") && countBaseDate.endsWith("]")) {
                String[] rangeDate = countBaseDate.replace("[", "").replace("]", "").split(",");
                rangeStartDate = rangeDate[0].trim();
                rangeEndDate = rangeDate[1].trim();
                if (rangeStartDate.split("-").length == 2) {
                    rangeStartDate = rangeStartDate + "-01";
                } else if (rangeStartDate.trim().length() == 4) {
                    rangeStartDate = rangeStartDate + "-01-01";
                }
                if (rangeEndDate.split("-").length == 2) {
                    rangeEndDate = DateUtil.getLastDayOfMonth(rangeEndDate + "-01");
                } else if (rangeEndDate.trim().length() == 4) {
                    rangeEndDate = rangeEndDate + "-12-31";
                }
                ratioType = "range";
            } else {
                // A full date with ratioType Y keeps only the year part, and with M keeps
                // year-month; a value that already lacks a day is left unchanged.
                String[] dateStr = countBaseDate.split("-");
                switch (ratioType) {
                    case "Y":
                        countBaseDate = dateStr[0];
                        break;
                    case "M":
                        if (dateStr.length > 2) {
                            countBaseDate = dateStr[0] + "-" + dateStr[1];
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            countBaseDate = "";
        }
        // 同比环比日期赋值
        if ("YOY".equalsIgnoreCase(countType)) {
            // Every YOY case steps the base period back one year: year Y compares with Y-1, month
            // Y-05 with (Y-1)-05, and a day with the same day of the previous year.
            switch (ratioType) {
                case "year":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getYear());
                    String baseFirstDay = DateUtil.getFirstDayOfYear(baseDate + "-01-01");
                    calendar.setTime(DateUtil.parseToDate(baseFirstDay));
                    calendar.add(Calendar.YEAR, -1);
                    offsetDate = DateUtil.getYear(calendar);
                    break;
                case "month":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getYear() + "-" + NumberUtil.add0(DateUtil.getMonth()));
                    baseFirstDay = DateUtil.getFirstDayOfMonth(baseDate + "-01");
                    calendar.setTime(DateUtil.parseToDate(baseFirstDay));
                    calendar.add(Calendar.YEAR, -1);
                    offsetDate = DateUtil.getYear(calendar) + "-" + NumberUtil.add0(DateUtil.getMonth(calendar));
                    break;
                case "day":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getCurrentDate());
                    calendar.setTime(DateUtil.parseToDate(baseDate));
                    calendar.add(Calendar.YEAR, -1);
                    offsetDate = DateUtil.getDate(calendar.getTime());
                    break;
                // The offset date is found first, a year before the base date; then both dates are
                // widened to their whole week as first~last day from DateUtil.
                case "week":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getCurrentDate());
                    calendar.setTime(DateUtil.parseToDate(baseDate));
                    calendar.add(Calendar.YEAR, -1);
                    offsetDate = DateUtil.getDate(calendar.getTime());
                    baseDate = DateUtil.getFirstDayOfWeek(baseDate) + "~" + DateUtil.getLastDayOfWeek(baseDate);
                    offsetDate = DateUtil.getFirstDayOfWeek(offsetDate) + "~" + DateUtil.getLastDayOfWeek(offsetDate);
                    break;
                // Each end moves back one year through dateSubtractNYear; when the start equals
                // the end, the value collapses to one date, so getDateFilterField builds a prefix
                // match instead of a range.
                case "range":
                    baseDate = rangeStartDate + "~" + rangeEndDate;
                    if (Util.null2String(rangeStartDate).equals(rangeEndDate)) {
                        baseDate = rangeStartDate;
                    }
                    String offsetDateStart = Util.null2String(dateSubtractNYear(calendar, rangeStartDate, 1));
                    String offsetDateEnd = dateSubtractNYear(calendar, rangeEndDate, 1);
                    offsetDate = offsetDateStart + "~" + offsetDateEnd;
                    if (offsetDateStart.equals(offsetDateEnd)) {
                        offsetDate = offsetDateStart;
                    }
                    break;
                default:
                    break;
            }
        } else if ("MOM".equalsIgnoreCase(countType)) {
            // MOM steps back one unit of the period: January of Y compares with December of Y-1, 1
            // March with the last day of February, and a week with the week seven days earlier.
            switch (ratioType) {
                case "year":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getYear());
                    String baseFirstDay = DateUtil.getFirstDayOfYear(baseDate + "-01-01");
                    calendar.setTime(DateUtil.parseToDate(baseFirstDay));
                    calendar.add(Calendar.YEAR, -1);
                    offsetDate = DateUtil.getYear(calendar);
                    break;
                case "month":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getYear() + "-" + NumberUtil.add0(DateUtil.getMonth()));
                    baseFirstDay = DateUtil.getFirstDayOfMonth(baseDate + "-01");
                    calendar.setTime(DateUtil.parseToDate(baseFirstDay));
                    calendar.add(Calendar.MONTH, -1);
                    offsetDate = DateUtil.getYear(calendar) + "-" + NumberUtil.add0(DateUtil.getMonth(calendar));
                    break;
                case "day":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getCurrentDate());
                    calendar.setTime(DateUtil.parseToDate(baseDate));
                    calendar.add(Calendar.DATE, -1);
                    offsetDate = DateUtil.getDate(calendar.getTime());
                    break;
                case "week":
                    baseDate = Util.null2s(countBaseDate, DateUtil.getCurrentDate());
                    calendar.setTime(DateUtil.parseToDate(baseDate));
                    calendar.add(Calendar.DATE, -7);
                    offsetDate = DateUtil.getDate(calendar.getTime());
                    baseDate = DateUtil.getFirstDayOfWeek(baseDate) + "~" + DateUtil.getLastDayOfWeek(baseDate);
                    offsetDate = DateUtil.getFirstDayOfWeek(offsetDate) + "~" + DateUtil.getLastDayOfWeek(offsetDate);
                    break;
                // The comparison range covers the same number of days directly before the base
                // range, with each end computed by toDiffDate from the base start.
                case "range":
                    Date rangeEndTimestamp = DateUtil.parseToDate(rangeEndDate);
                    Date rangeStartDateTimestamp = DateUtil.parseToDate(rangeStartDate);
                    if (Util.null2String(rangeStartDate).equals(rangeEndDate)) {
                        baseDate = rangeStartDate;
                    } else {
                        baseDate = rangeStartDate + "~" + rangeEndDate;
                    }
                    String diffDateStart = Util.null2String(toDiffDate(calendar, rangeEndTimestamp, rangeStartDateTimestamp, rangeStartDateTimestamp));
                    String diffDateEnd = toDiffDate(calendar, rangeEndTimestamp, rangeStartDateTimestamp, rangeEndTimestamp);
                    if (diffDateStart.equals(diffDateEnd)) {
                        offsetDate = diffDateStart;
                    } else {
                        offsetDate = diffDateStart + "~" + diffDateEnd;
                    }
                default:
                    break;
            }
        }
        // The base filter comes first and the offset filter second; when countType is neither YOY
        // nor MOM, both values are empty strings.
        filterFields.add(getDateFilterField(objId, fieldName, baseDate));
        filterFields.add(getDateFilterField(objId, fieldName, offsetDate));
        return filterFields;
    }

    /**
     * Uses and overwrites the caller's Calendar, and end and start must be non-null.
     */
    private static String toDiffDate(Calendar calendar, Date end, Date start, Date needMoveDayDate) {
        // 时间戳之差
        long diffTimeStamp = end.getTime() - start.getTime();
        // 算出天数
        long diffDay = diffTimeStamp / 24 / 60 / 60 / 1000;
        // 再来计算需要移动日的
        calendar.setTime(needMoveDayDate);
        // Moves the given date back by the number of days the base range covers. Example: for
        // the range 2023-03-01 to 2023-03-10 the gap is 9 days and the range covers 10, so the
        // start becomes 2023-02-19 and the end becomes 2023-02-28. A single-day range moves back 1 day.
        // The division truncates, so a gap that is a few hours short of a whole day counts one day
        // less.
        calendar.add(Calendar.DATE, -((int) diffDay + 1));
        return DateUtil.getDate(calendar.getTime());
    }

    /**
     * Calendar.add clamps the day when the target month is shorter, so 29 February minus one year
     * gives 28 February; the caller's Calendar is overwritten.
     */
    private static String dateSubtractNYear(Calendar calendar, String formatDate, int years) {
        calendar.setTime(DateUtil.parseToDate(formatDate));
        calendar.add(Calendar.YEAR, -years);
        return DateUtil.getDate(calendar.getTime());
    }

    /**
     * 生成对应的时间筛选条件
     *
     * @param objId
     * @param fieldName
     * @param value
     * @return
     */
    private Map<String, Object> getDateFilterField(String objId, String fieldName, String value) {
        // A value containing ~ becomes a DATE range condition; any other value becomes a STRING
        // startwith condition on the same field, so a year or a year-month selects values whose
        // text begins with it. An empty value still produces a condition.
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("objId", objId);
        filterMap.put("fieldName", fieldName);
        filterMap.put("type", "condition");
        List<Map<String, Object>> conditions = new ArrayList<>();
        Map<String, Object> condition = new HashMap<>();
        if (value.contains("~")) {
            filterMap.put("fieldType", EtFieldType.DATE.value());
            condition.put("func", FuncType.RANGE.value());
        } else {
            filterMap.put("fieldType", EtFieldType.STRING.value());
            condition.put("func", FuncType.STARTWITH.value());
        }
        condition.put("value", value);
        conditions.add(condition);
        filterMap.put("conditions", conditions);
        return filterMap;
    }

    /**
     * 获取数字面板统计值
     *
     * @param componentConfig 组件
     * @param statField
     * @param filterFields    通用、表单前端条件组件筛选条件
     * @param filterTree
     * @param pageFilter
     * @return
     */
    public String getStatData(Map<String, Object> componentConfig, Map<String, Object> statField, List<Map<String, Object>> filterFields, Map<String, Object> filterTree, String pageFilter, String permissionType, ConditionTreeDto conditionTreeDtoFilter) {
        String result = "";
        // An empty stat field returns an empty string without any query.
        if (Util.isEmpty(statField)) {
            return result;
        }
        JSONObject params = getBaseParams(componentConfig);
        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
        // conditionTree 过滤
        List<ConditionTreeDto> conditionTreeDtoFilters = getConditionTreeDtoFilter(dataset, pageFilter);
        if (conditionTreeDtoFilter != null) {
            conditionTreeDtoFilters.add(conditionTreeDtoFilter);
        }
        // 过滤出需要统计的字段 即aggregator属性不为空或不为"count"
        List<Map<String, Object>> statFields = new ArrayList<>();
        // isCountStat holds when the aggregator is empty or count; only then can the stat field be
        // left out of statFields.
        String aggregator = Util.null2String(statField.get("aggregator"));
        String fieldName = Util.null2String(statField.get("fieldName"));
        String type = Util.null2String(dataset.get("type"));
        boolean isLogic = "LOGIC".equalsIgnoreCase(type);
        boolean isCountStat = Util.isEmpty(aggregator) || "count".equalsIgnoreCase(aggregator);
        //非逻辑数据源且指标是统计的，则不需要传聚合字段，只需要统计逻辑数据源的count统度即可
        if (!isCountStat || (isLogic && Util.isNotEmpty(fieldName))) {
            statFields.add(statField);
        }
        // Filters are written into params before either path runs, so the originalvalue path reads
        // its filterTree from params.
        setParamsFilter(params, filterFields, filterTree, pageFilter);
        if ("originalvalue".equalsIgnoreCase(aggregator)) {
            // Moves dataset to datasource on the passed map, so after this call the map no longer
            // has dataset; the value is the first row's _text column when present, else the raw
            // column, matched case-insensitively.
            componentConfig.put("datasource", componentConfig.get("dataset"));
            componentConfig.remove("dataset");
            Map<String, Object> queryFilter = (Map<String, Object>) params.get("filterTree");
            List<Map<String, Object>> datas = ebPageDatasetService.getData(componentConfig, 1, queryFilter, permissionType);
            if (Util.isNotEmpty(datas)) {
                String fieldNameText = fieldName + "_text";
                Map<String, Object> data = datas.get(0);
                Map<String, Object> caseInsensitiveMap = new CaseInsensitiveMap(data);
                if (caseInsensitiveMap.containsKey(fieldNameText)) {
                    result = Util.null2String(caseInsensitiveMap.get(fieldNameText));
                } else {
                    result = Util.null2String(caseInsensitiveMap.get(fieldName));
                }
            }
            return result;
        }
        params.put("statFields", statFields);
        // The sourceType in params picks the path: BIZ sends params directly, and other types go
        // through a QueryDto built from params with the condition trees merged in.
        SourceType sourceType = SourceType.valueOf(Util.null2String(params.get("sourceType")));
        Map<String, Object> statDatasResult;
        if (sourceType == SourceType.BIZ) {
            statDatasResult = dataSetService.getStatDatas(params);
        } else {
            // 非业务数据源通过QueryDto统计
            QueryDto queryDto = DwQueryBuilder.build4DataList(params, sourceType == SourceType.FORM);
            queryDto.setPermissionType(permissionType);
            // componentConfig's filters, which the runner sets only for sql_where and http filter
            // types, and its filter value are both passed on here.
            QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, filterTree, componentConfig.get("filters"), componentConfig.get("filter"));
            QueryFilterBiz.mergeConditionTree(dataset, queryDto.getConditionTrees(), conditionTreeDtoFilters.toArray(new ConditionTreeDto[0]));
            statDatasResult = dataSetService.getStatDatas(sourceType, queryDto);
        }
        String countValue = Util.null2String(statDatasResult.get("count"));
        List<Map<String, Object>> fields = (List<Map<String, Object>>) statDatasResult.get("fields");
        // 计数统计
        if (isCountStat && !isLogic) {
            // A count on a non-LOGIC source uses the top-level count. Otherwise the first fields
            // entry is read by the lowercased aggregator: SUM reads sum, DISTINCTCOUNT reads
            // distinctCount, and a missing key leaves the result empty.
            result = countValue;
        } else if (fields != null && fields.size() > 0) {
            Map<String, Object> statResult = fields.get(0);
            String key = aggregator.toLowerCase();
            if (AggregatorType.DISTINCTCOUNT.name().equals(aggregator)) {
                key = "distinctCount";
            }
            if (statResult.containsKey(key)) {
                result = Util.null2String(statResult.get(key));
            }
        }
        // decimalLength falls back to -1 when the stat field does not give one.
        return FormatType.DEFAULT.format(result, Util.getIntValue(statField.get("decimalLength"), -1));
    }

    /**
     * 获取数字面板条件组件筛选条件参数
     *
     * @param dataset 数据集配置
     * @param
     * @return
     */
    private List<ConditionTreeDto> getConditionTreeDtoFilter(Map<String, Object> dataset, String pageFilter) {
        // Collects condition trees from pageFilter entries that carry conditionTreeFilter and name
        // the same dataset. Any exception, including a parse failure or a null dataset value, is
        // swallowed, and the list built so far is returned as a mutable list the caller adds to.
        ArrayList<ConditionTreeDto> list = new ArrayList<>();
        try {
            List<Map> maps = JSONUtil.parseToList(pageFilter, Map.class);
            for (Map map : maps) {
                boolean isConditionTreeDtoFilter = map.containsKey("conditionTreeFilter");
                if (isConditionTreeDtoFilter) {
                    Map<String, Object> dataset2 = (Map<String, Object>) map.get("dataset");
                    boolean isEqual = isEqualDataset(dataset, dataset2);
                    if (isEqual) {
                        list.add(JSONUtil.convertMapToBean((Map<String, Object>) map.get("conditionTreeFilter"), ConditionTreeDto.class));
                    }
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Compares id, type and groupId with equals on dataset1's values, so a null value in dataset1
     * throws NullPointerException, while a null value in dataset2 just fails the match.
     */
    private boolean isEqualDataset(Map<String, Object> dataset1, Map<String, Object> dataset2) {
        return dataset1.get("id").equals(dataset2.get("id"))
                && dataset1.get("type").equals(dataset2.get("type"))
                && dataset1.get("groupId").equals(dataset2.get("groupId"));
    }

    /**
     * 获取数字面板统计值(sql)
     *
     * @param componentConfig 组件
     * @param statField
     * @param filterFields    通用、表单前端条件组件筛选条件
     * @param pageFilter      替代全局筛选器 表达式获取
     * @return
     */
    private String getSqlData(Map<String, Object> componentConfig, Map<String, Object> statField, List<Map<String, Object>> filterFields, String pageFilter) {
        // Builds SQL params from the component config, then adds params from the filter fields and
        // from pageFilter. Only the first row is read, by the stat field's fieldName, and it is
        // formatted like getStatData's result; no rows give an empty string.
        JSONObject params = getSqlBaseParams(componentConfig);
        // 筛选项
        params.putAll(QueryFilterBiz.getConfigFilterParam4Sql(filterFields));
        params.putAll(getPageFilterParam4Sql(pageFilter));
        List<Map<String, Object>> sqlDatas = dataSetService.getSqlDatas(params);
        String result = "";
        if (sqlDatas == null || sqlDatas.size() == 0) {
            return result;
        }
        String fileName = Util.null2String(statField.get("fieldName"));
        Map<String, Object> resultMap = sqlDatas.get(0);
        result = Util.null2String(resultMap.get(fileName));
        return FormatType.DEFAULT.format(result, Util.getIntValue(statField.get("decimalLength"), -1));
    }

    /**
     * 过滤筛选项标签 时间格式筛选项
     *
     * @param filterTree
     * @return
     */
    private Map<String, Object> filterDateCondition(Map<String, Object> filterTree) {
        // A null tree becomes an empty map, so the caller gets a map back.
        if (filterTree == null) {
            return new HashMap<>(1);
        }
        // 是否存在datas
        try {
            if (filterTree.containsKey("datas") || "true".equals(Util.null2String(filterTree.get("isParent")))) {
                List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filterTree.get("datas")).orElse(new ArrayList<>(1));
                List<Map<String, Object>> nodeDatas = new ArrayList<>();
                for (Map<String, Object> data : datas) {
                    Map<String, Object> filter = filterDateCondition(data);
                    if (filter != null) {
                        nodeDatas.add(filter);
                    }
                }
                // The group map is changed in place: its datas list is replaced by the kept
                // children, and a group without datas gets an empty list.
                filterTree.put("datas", nodeDatas);
                return filterTree;
            }
            // 是否日期类型
            String fieldType = Util.null2String(filterTree.get("fieldType"));
            if (!EtFieldType.DATE.value().equals(fieldType)) {
                return filterTree;
            }
        } catch (Exception e) {
            log.error("err", e);
            return filterTree;
        }
        // Only a DATE leaf gets here, and returning null makes its parent drop it. Example: a
        // group holding a date leaf and a string leaf comes back holding only the string leaf; a
        // root that is itself a date leaf returns null.
        return null;
    }


    // 获取待审、标记、关注信息
    private Map<String, Object> getTagAndWatch(String tenantKey, Long userId) {
        // One commonRest.watch call for the tenant and user supplies all four counts, under the
        // keys that collect panels use as systemOption: mark, watched, wait and delay.
        Map<String, Object> originData = new HashMap<>();
        RenderCountDTO data = commonRest.watch(tenantKey, userId).getData();
        originData.put("mark", data.getTag());
        originData.put("watched", data.getWatch());
        originData.put("wait", data.getWait());
        originData.put("delay", data.getDelayed());
        return originData;
    }


    /**
     * 模板过滤条件处理：取不同数据集下的过滤条件进行重写
     *
     * @param datasetId  当前应用的datasetId
     * @param pageFilter 模板过滤条件,form为 {
     *                   "dataset":{
     *                   "id":"297212903666408092",
     *                   "type":"FORM",
     *                   "groupId":"1"
     *                   },
     *                   "isOverrideFilter":"true",
     *                   "filterIsNull":"",
     *                   "filter": {
     *                   "type": "condition",
     *                   "datas": [
     *                   {
     *                   "fieldName": "N0E37BB2",
     *                   "fieldType": "datetime",
     *                   "objId": "35",
     *                   "type": "condition",
     *                   "fieldDbTable": "DT_T1_DEFAULT",
     *                   "title": "日志日期",
     *                   "conditions": [
     *                   {
     *                   "func": "RANGE",
     *                   "value": "2022-10-04,2022-10-10"
     *                   }
     *                   ]
     *                   }
     *                   ]
     *                   }
     *                   ，......]
     * @return JSON类型过滤条件(表达式) !! 返回的是JSON! !!
     */
    private String getDigitalPanelFilter(String datasetId, String pageFilter) {
        return this.getDigitalPanelFilter(datasetId, pageFilter, null);
    }

    /**
     * 过滤条件取对应组件/数据集/应用(模板)自定义过滤条件后,进行重写
     *
     * @param datasetId  当前数据集id
     * @param pageFilter 原模板过滤条件
     * @param panelId    数字面板组件id
     * @return "{filterIsNull:true/false,isOverrideFilter:true/false,filter:{......}}"
     */
    private String getDigitalPanelFilter(String datasetId, String pageFilter, String panelId) {
        // Empty input gives an empty string.
        if (Util.isEmpty(pageFilter)) {
            return "";
        }
        // 模板过滤条件默认为空
        String digitalPanelFilter = "";
        boolean isOverrideFilter = false;
        boolean filterIsNull = false;
        List<Map<String, Object>> digitalPanelFilters = new ArrayList<>();
        try {
            List<Map> digitalPanelFilterList = JSONUtil.parseToList(pageFilter, Map.class);
            for (Map<String, Object> filter : digitalPanelFilterList) {
                // 根据dataset筛选
                Map<String, Object> dataset = Optional.ofNullable((Map<String, Object>) filter.get("dataset")).orElse(new HashMap<>());
                // An entry applies when it targets this dataset id and names no panel, or when its
                // panelId equals this panel's id; with panelId null no entry matches by panel,
                // because String.equals(null) is false.
                boolean isVisualization = datasetId.equals(Util.null2String(dataset.get("id"))) && !filter.containsKey("panelId");
                boolean isRefreshComponent = Util.null2String(filter.get("panelId")).equals(panelId);
                // 数据集/面板匹配 & 过滤条件内容是否为空
                if (Util.isNotEmpty(filter.get("filter")) && (isVisualization || isRefreshComponent)) {
                    // The flags are OR-ed across matching entries, so a single entry holding true
                    // sets the flag.
                    isOverrideFilter = isOverrideFilter || "true".equals(Util.null2String(filter.get("isOverrideFilter")));
                    filterIsNull = filterIsNull || "true".equals(Util.null2String(filter.get("filterIsNull")));
                    digitalPanelFilters.add((Map<String, Object>) filter.get("filter"));
                }
            }
        } catch (Exception e) {
            log.error("err", e);
        }
        // pageFilter为JSON对象字符串时(新格式)，原样返回 eg : {"filterIsNull":false,"isOverrideFilter":false,"filter":{"type":"condition","dataset":{"id":"1394936159136866304","type":"WIDGET","groupId":"1"},"conditionType":"group","datas":[{"type":"condition","dataset":{"id":"1394936159136866304","type":"WIDGET","groupId":"1"},"conditionType":"and","datas":[]}]}}
        // 否则合并匹配到的过滤条件
        if (StringUtil.isEmpty(digitalPanelFilter) && pageFilter.startsWith("{")) {
            return pageFilter;
        }

        // Output is a JSON object with isOverrideFilter, filterIsNull and filter, where filter is
        // the merged tree of all matching entries; with no matches, mergeTrees gets an empty
        // array.
        Map<String, Object> filter = new HashMap<>();
        filter.put("isOverrideFilter", isOverrideFilter);
        filter.put("filterIsNull", filterIsNull);
        filter.put("filter", QueryFilterBiz.mergeTrees(digitalPanelFilters.toArray(new Map[0])));
        return JSONUtil.stringify(filter);
    }

    // 获取统计数据线程
    class DigitalPanelTaskRunner implements Runnable {
        /**
         * Each task gets the call's shared result list and latch plus its own panel config;
         * componentConfig, requestParams and the context values are the same objects for every
         * task of one getData call.
         */
        private List<Map<String, Object>> panelDatas;
        private Map<String, Object> panelConfig;
        private Map<String, Object> componentConfig;
        private String mainListData;
        private String filterList;
        private ConditionTreeDto conditionTreeDtoFilter;
        private String pageFilter;
        private Map<String, String> requestParams;
        private String permissionType;
        /**
         * The panel's index in panels; it is written into the result so getData can order the
         * entries and fill gaps.
         */
        private int rank;
        private Long userId;
        private String tenantKey;
        private String traceId;
        private String eteamsId;
        private CountDownLatch countDownLatch;

        public DigitalPanelTaskRunner(List<Map<String, Object>> panelDatas, Map<String, Object> panelConfig, Map<String, Object> componentConfig, String mainListData, String filterList, ConditionTreeDto conditionTreeDtoFilter, String pageFilter, Map<String, String> requestParams, String permissionType, int rank, Long userId, String tenantKey, String traceId, String eteamsId, CountDownLatch countDownLatch) {
            this.panelDatas = panelDatas;
            this.panelConfig = panelConfig;
            this.componentConfig = componentConfig;
            this.mainListData = mainListData;
            this.filterList = filterList;
            this.conditionTreeDtoFilter = conditionTreeDtoFilter;
            this.pageFilter = pageFilter;
            this.requestParams = requestParams;
            this.permissionType = permissionType;
            this.rank = rank;
            this.userId = userId;
            this.tenantKey = tenantKey;
            this.traceId = traceId;
            this.eteamsId = eteamsId;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            // Pool threads are reused, so the trace id, request parameters and RPC target context
            // are set at the start of each run and cleared in finally for the next task on the
            // thread.
            String panelId = Util.null2String(panelConfig.get("id"));
            String statType = Util.null2String(panelConfig.get("statType"));
            Map<String, Object> panelData = new HashMap<>();
            try {
                MDC.put("traceId", traceId);
                RequestParamsHolder.setRequestParams(requestParams);
                TenantRpcContext.setTargetEmployeeId(String.valueOf(userId));
                TenantRpcContext.setTargetTenantKey(tenantKey);
                TenantRpcContext.setTargetEteamsId(eteamsId);
                // Collect panels read per-user counts and never set calcs. unfinish queries BIZ
                // with option unfinished and reads the unfinish key, and any systemOption not
                // listed leaves the entry without main.
                if ("collect".equals(statType)) {
                    String systemOption = Util.null2String(panelConfig.get("systemOption"));
                    if ("unfinish".equals(systemOption)) {
                        JSONObject param = new JSONObject();
                        param.put("sourceType", SourceType.BIZ);
                        param.put("systemOption", "unfinished");
                        panelData.put("main", dataSetService.getStatDatas(param).get(systemOption));
                    } else if ("mark".equals(systemOption) || "watched".equals(systemOption) ||
                            "wait".equals(systemOption) || "delay".equals(systemOption)) {
                        panelData.put("main", getTagAndWatch(tenantKey, userId).get(systemOption));
                    }
                } else {
                    // 使用数据集的统计
                    if (panelConfig.get("dataset") != null || componentConfig.get("dataset") != null) {
                        // A panel with no dataset at either level records only its rank.
                        List<Map<String, Object>> mainFilterFields = new ArrayList<>();
                        Map<String, Object> dataset = (Map<String, Object>) panelConfig.get("dataset");
                        // The component dataset is written into panelConfig so later steps that
                        // read the panel config, such as getStatField, find it.
                        if (dataset == null) {
                            dataset = (Map<String, Object>) componentConfig.get("dataset");
                            panelConfig.put("dataset", dataset);
                        }
                        Boolean filterIsNull = !("false".equals(Util.null2String(panelConfig.get("filterIsNull"))));
                        //模板过滤条件的目的是，根据不同数据集更换panel的过滤条件,根据条件组件更换panel的过滤条件
                        String datasetId = Util.null2String(dataset.get("id"));
                        // Next, this task's pageFilter field is replaced by the filter JSON for
                        // this dataset and panel; that JSON overrides the panel's configured
                        // filters and serves as the page filter for the queries below.
                        String type = Util.null2String(dataset.get("type"));
                        String groupId = Util.null2String(dataset.get("groupId"));
                        //附加条件
                        pageFilter = getDigitalPanelFilter(datasetId, pageFilter, panelId);
                        //模板过滤条件覆盖面板配置的过滤条件
                        DigitalPanelServiceImpl.overrideConfigFilter(panelConfig, pageFilter);
                        //条件筛选器
                        Map<String, Object> conditionFilter = new HashMap<>();
                        Map<String, Object> filterListInfo = getConditionFilterInfo(filterList);
                        // Both flags are unboxed, so each must be a non-null Boolean;
                        // condition-component filtering applies only when both are true.
                        if ((Boolean) filterListInfo.get("active") && (Boolean) filterListInfo.get("isFilterCondition")) {
                            List<LayoutComponentEntity> components = getComponents((List<String>) filterListInfo.get("compIds"));
                            Map<String, Object> classification = QueryFilterBiz.getClassificationFilterByComponents(components);
                            // 抽取图表中的筛选条件
                            Map<String, Object> classificationFilterByChart = QueryFilterBiz.getClassificationFilterByChart(panelConfig);
                            // Filters taken from the chart replace component filters that have the
                            // same key.
                            classification.putAll(classificationFilterByChart);
                            //仪表盘条件组件 走旧筛选条件
                            if ("Gauge".equals(Util.null2String(componentConfig.get("barType")))) {
                                conditionFilter = QueryFilterBiz.getFiltersByCondition(datasetId, type, groupId, filterList, classification);
                            } else {
                                conditionFilter = QueryFilterBiz.getDigitalPanelFilter(datasetId, type, groupId, panelId, filterList, classification);
                            }
                        }
                        // filterDateCondition later edits the tree in place; copying keeps that
                        // edit off conditionFilter's top-level map when no panel filter tree
                        // replaces it.
                        Map<String, Object> filterTree = new HashMap<>(conditionFilter);
                        // 处理数字面板配置的筛选项字段
                        Map<String, Object> dataConfig = new HashMap<>();
                        if (panelConfig.containsKey("filters")) {
                            // 存在结构化条件
                            Object filters = panelConfig.get("filters");
                            // 条件树
                            if (filters instanceof Map) {
                                // 按主列表数据处理子列表筛选条件
                                if (!"".equals(Util.null2String(mainListData))) {
                                    // The parsed main-list row and the panel's filter tree go to
                                    // handleSubListFilter before the tree is analysed.
                                    Map<String, Object> mainListDataMap = (Map<String, Object>) JSONUtil.parse(mainListData, Map.class);
                                    handleSubListFilter(mainListDataMap, (Map) filters);
                                }
                                SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
                                String datasourceGroupId = Util.null2String(dataset.get("groupId"));
                                Map<String, Object> optionMap = getVarFieldOptionMap(filters, sourceType, datasourceGroupId, getAppIdFromDataset(dataset));
                                //筛选条件 & 数字面板内部条件 合并处理筛选条件
                                filterTree = QueryFilterBiz.mergeTrees(QueryFilterBiz.analysisConfigFilter((Map<String, Object>) filters, null, filterIsNull, sourceType, datasourceGroupId, optionMap), conditionFilter);
                                // 写入sql过滤表达式
                                DataConditionFilterType filterType = DataConditionFilterType.resolve(((Map<String, Object>) filters).get("type"));
                                // Besides being merged into filterTree, sql_where and http filters
                                // go to getStatData through dataConfig's filters entry, where
                                // buildSqlWhereParamsWithQueryDto receives them.
                                if (filterType == DataConditionFilterType.sql_where
                                        || filterType == DataConditionFilterType.http) {
                                    dataConfig.put("filters", filters);
                                }

                            } else {
                                // 列表
                                mainFilterFields.addAll(QueryFilterBiz.getConfigFilterFields((List<Map<String, Object>>) filters));
                            }
                        }
                        // dataConfig is a new map for each task, so getStatData and getStatDatas
                        // can change it without touching the shared componentConfig.
                        dataConfig.put("dataset", dataset);
                        if (componentConfig.containsKey("compId")) {
                            dataConfig.put("compId", componentConfig.get("compId"));
                        }
                        dataConfig.put("name", componentConfig.get("name"));
                        // groupId sql routes the main value through getSqlData, which uses
                        // mainFilterFields and pageFilter but not filterTree or the condition
                        // tree.
                        if ("sql".equalsIgnoreCase(Util.null2String(dataset.get("groupId")))) {
                            // 获取数据
                            panelData.put("main", getSqlData(dataConfig, getStatField(panelConfig), mainFilterFields, pageFilter));
                        } else {
                            // 获取数据
                            panelData.put("main", getStatData(dataConfig, getStatField(panelConfig), mainFilterFields, filterTree, pageFilter, permissionType, conditionTreeDtoFilter));
                        }
                        List<Map<String, Object>> calcsFields = (List<Map<String, Object>>) panelConfig.get("calculationFields");
                        if (calcsFields != null) {
                            // 过滤掉计算指标中的日期筛选条件
                            List<Map<String, Object>> calcsFilterFields = mainFilterFields.stream().filter(m -> !EtFieldType.DATE.value().equals(Util.null2String(m.get("fieldType")))).collect(Collectors.toList());
                            // Date conditions are removed from both the field list and the tree,
                            // so the comparison periods built by getTBOrHBFilterFields are the
                            // only date limits these sources add.
                            filterTree = filterDateCondition(filterTree);
                            panelData.put("calcs", getStatDatas(dataConfig, panelConfig, calcsFields, calcsFilterFields, filterTree, pageFilter, permissionType, conditionTreeDtoFilter));
                        } else {
                            panelData.put("calcs", new ArrayList<>());
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure main becomes an empty string and calcs an empty list; the return
                // still runs the finally block, so the entry is recorded and the latch counted
                // down.
                log.error("数字面板统计异常", e);
                ErrorCodeBuilder.buildDefaultOutErrorCode(e).save();
                panelData.put("main", "");
                panelData.put("calcs", new ArrayList<>());
                return;
            } finally {
                // Runs after success or failure: rank is attached and the entry added before
                // countDown, so once getData's await returns, every finished task's entry is in
                // the list.
                panelData.put("rank", rank);
                panelDatas.add(panelData);
                // MDC.clear removes every MDC key on this thread, not only traceId.
                MDC.clear();
                TenantRpcContext.removeTargetEmployeeId();
                TenantRpcContext.removeTargetTenantKey();
                TenantRpcContext.removeTargetEteamsId();
                RequestParamsHolder.clearRequestParams();
                countDownLatch.countDown();
            }
        }
    }


}
