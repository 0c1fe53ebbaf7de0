/*
 * Builds list, chart, map and panel component data. getData(ListParamsDto) resolves the component
 * configuration and gathers query fields from columns, layouts, map keys, data-group settings and
 * event, link and button references. It then adds filters, orders and paging and asks the dataset
 * service for rows, counts or statistics. The other getData overloads fill in defaults and lead
 * into it, and it edits the configuration map in place. In split-table mode the QueryDto and row
 * count are cached by tableuid for getCount, and batchCount runs count-only getData calls on a
 * shared pool, copying user, tenant, request and trace context onto each worker.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableMap;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.enums.ActionType;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.HttpUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.common.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.vo.UserWrapper;
import com.zalmevel.ebuilder.coms.dev.base.dto.ListParamsDto;
import com.zalmevel.ebuilder.coms.dev.base.service.ButtonService;
import com.zalmevel.ebuilder.coms.dev.base.service.ListService;
import com.zalmevel.ebuilder.coms.dev.base.service.TablePersonalService;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseListServiceImpl;
import com.zalmevel.ebuilder.coms.sdk.util.ComponentUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.util.DataSetGroupUtil;
import com.zalmevel.ebuilder.form.client.entity.list.StatisticsFieldEntity;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.entity.view.list.ViewPersonalFilterDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@SuppressWarnings({"unchecked"})
public class ListServiceImpl extends BaseListServiceImpl implements ListService {
    private static final Logger logger = LoggerFactory.getLogger(ListServiceImpl.class);

    // Assigned once in the constructor from the proxy. Every dataset call in this class (fields,
    // rows, counts, statistics, approval data) goes through it.
    private DataSetService dataSetService;

    @Autowired
    private ButtonService buttonService;

    @Autowired
    private BaseCache baseCache;

    // Shared pool for batchCount tasks. With CallerRunsPolicy, a task the pool cannot accept runs
    // on the submitting request thread instead of raising a rejection, so batchCount still
    // receives a Future for it.
    private final ExecutorService executor = ThreadPoolUtil.getPool("ebuilderListBatchCountPoolExecutor", 50, 200, 60, 2048, RunModeConstant.ABQUEUE_BLOCK, new ThreadPoolExecutor.CallerRunsPolicy());

    @Autowired
    private TablePersonalService tablePersonalService;

    // Config keys of a Map component that each name one field. getData turns every present key
    // whose map has an id into a map-only query field. Such a field carries no mainField flag, so
    // it never marks the query as containing detail-table data.
    private String[] mapFields = {"nameField", "longField", "latField", "proField", "cityField", "countryField", "statisticsField", "longitudeField", "latitudeField"};

    // Resolves the dataset service from the proxy once; only the resolved service is kept.
    public ListServiceImpl(DataSetServiceProxy dataSetServiceProxy) {
        this.dataSetService = dataSetServiceProxy.getProxy();
    }


    @Override
    public Map<String, Object> getData(Long pageId, String compId, int pageNo, int pageSize, String filterFields, String pageFilter) {
        // Looks the configuration up by page and component, then uses the componentConfig overload
        // with null conditionComIds and null permissionType.
        return getData(getComponentConfig(pageId, compId), pageNo, pageSize, filterFields, pageFilter, null, null);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds, String digitalPanelKey, String permissionType, String otherParams, boolean isSubList, String mainListData, String conditionTreeDtoStr, String eventId, String tableuid) {
        // Each overload in this chain adds one parameter with a default: tableuid null here, then
        // sortParams null, countWithDetailTable false and queryCount null. The last one builds a
        // ListParamsDto.
        return getData(pageId, compId, parentCompId, pageNo, pageSize, filterFields, pageFilter, conditionComIds, digitalPanelKey, permissionType, otherParams, isSubList, mainListData, conditionTreeDtoStr, eventId, tableuid, (String) null);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds, String digitalPanelKey, String permissionType, String otherParams, boolean isSubList, String mainListData, String conditionTreeDtoStr, String eventId, String tableuid, String sortParams) {
        // countWithDetailTable defaults to false. Any non-null value overrides the
        // containDetailTable flag that getData computes from the fields, so only a null keeps the
        // computed value.
        return getData(pageId, compId, parentCompId, pageNo, pageSize, filterFields, pageFilter, conditionComIds, digitalPanelKey, permissionType, otherParams, isSubList, mainListData, conditionTreeDtoStr, eventId, tableuid, sortParams, (Boolean) false);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds, String digitalPanelKey, String permissionType, String otherParams, boolean isSubList, String mainListData, String conditionTreeDtoStr, String eventId, String tableuid, String sortParams, Boolean countWithDetailTable) {
        return getData(pageId, compId, parentCompId, pageNo, pageSize, filterFields, pageFilter, conditionComIds, digitalPanelKey, permissionType, otherParams, isSubList, mainListData, conditionTreeDtoStr, eventId, tableuid, sortParams, countWithDetailTable, (Boolean) null);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds, String digitalPanelKey, String permissionType, String otherParams, boolean isSubList, String mainListData, String conditionTreeDtoStr, String eventId, String tableuid, String sortParams, Boolean countWithDetailTable, Boolean queryCount) {
        // The condition tree arrives as JSON text. It is parsed to a map and converted to
        // ConditionTreeDto, then merged into the query's condition trees by
        // QueryFilterBiz.mergeConditionTree on the non-SQL path.
        ConditionTreeDto conditionTreeDto = JSONUtil.convertMapToBean(JSONUtil.parse(conditionTreeDtoStr, Map.class), ConditionTreeDto.class);
        // queryStatData and onlyCount are fixed to false, so this entry returns rows and a count,
        // never statistics alone. componentConfig is left unset, so getData loads it through
        // pageId, compId and parentCompId.
        ListParamsDto build = ListParamsDto.builder().pageId(pageId).compId(compId).parentCompId(parentCompId).pageNo(pageNo).pageSize(pageSize).filterList(filterFields).pageFilter(pageFilter).permissionType(permissionType).isSubList(isSubList).mainListData(mainListData).conditionTreeDto(conditionTreeDto).eventId(eventId).tableuid(tableuid).sortParams(sortParams).countWithDetailTable(countWithDetailTable).otherParams(otherParams).queryStatData(false).digitalPanelKey(digitalPanelKey).queryCount(queryCount).onlyCount(false).build();
        return getData(build);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, String parentCompId, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds, String digitalPanelKey, String permissionType, String otherParams, boolean isSubList, String mainListData, String conditionTreeDtoStr, String eventId) {
        // Same as the tableuid overload with tableuid null, so no split-table query or count is
        // cached.
        return getData(pageId, compId, parentCompId, pageNo, pageSize, filterFields, pageFilter, conditionComIds, digitalPanelKey, permissionType, otherParams, isSubList, mainListData, conditionTreeDtoStr, eventId, (String) null);
    }

    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, int pageNo, int pageSize, String filterList, String pageFilter, String conditionComIds, String permissionType) {
        // pageId and compId become null on this path. getData skips its configuration lookup
        // because the config is given, and getOrders receives null ids for the personal sort
        // lookup.
        return getData(componentConfig, pageNo, pageSize, filterList, pageFilter, conditionComIds, permissionType, false, (String) null, (ConditionTreeDto) null, (String) null);
    }

    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, int pageNo, int pageSize, String filterList, String pageFilter, String conditionComIds, String permissionType, boolean isSubList, String mainListData, ConditionTreeDto conditionTreeDto, String eventId, String tableuid) {
        return getData((Long) null, (String) null, componentConfig, pageNo, pageSize, filterList, pageFilter, conditionComIds, permissionType, isSubList, mainListData, conditionTreeDto, eventId, tableuid, (String) null);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, Map<String, Object> componentConfig, int pageNo, int pageSize, String filterList, String pageFilter, String conditionComIds, String permissionType, boolean isSubList, String mainListData, ConditionTreeDto conditionTreeDto, String eventId, String tableuid, String sortParams) {
        // Passes false for countWithDetailTable, which forces containDetailTable to false in
        // getData regardless of the fields.
        return getData(pageId, compId, componentConfig, pageNo, pageSize, filterList, pageFilter, conditionComIds, permissionType, isSubList, mainListData, conditionTreeDto, eventId, tableuid, sortParams, (Boolean) false);
    }

    @Override
    public Map<String, Object> getData(Long pageId, String compId, Map<String, Object> componentConfig, int pageNo, int pageSize, String filterList, String pageFilter, String conditionComIds, String permissionType, boolean isSubList, String mainListData, ConditionTreeDto conditionTreeDto, String eventId, String tableuid, String sortParams, Boolean countWithDetailTable) {
        return getData(pageId, compId, componentConfig, pageNo, pageSize, filterList, pageFilter, conditionComIds, permissionType, isSubList, mainListData, conditionTreeDto, eventId, tableuid, sortParams, countWithDetailTable, (Boolean) null);
    }

    public Map<String, Object> getData(Long pageId, String compId, Map<String, Object> componentConfig, int pageNo, int pageSize, String filterList, String pageFilter, String conditionComIds, String permissionType, boolean isSubList, String mainListData, ConditionTreeDto conditionTreeDto, String eventId, String tableuid, String sortParams, Boolean countWithDetailTable, Boolean queryCount) {
        // Builds the DTO with the configuration already set, so getData uses it as given.
        // queryStatData stays unset, and BooleanUtils.isTrue reads that as false.
        return getData(ListParamsDto.builder().pageId(pageId).compId(compId).componentConfig(componentConfig).pageNo(pageNo).pageSize(pageSize).filterList(filterList).pageFilter(pageFilter).permissionType(permissionType).isSubList(isSubList).mainListData(mainListData).conditionTreeDto(conditionTreeDto).eventId(eventId).tableuid(tableuid).sortParams(sortParams).countWithDetailTable(countWithDetailTable).onlyCount(false).queryCount(queryCount).build());
    }

    // Main pipeline, run in a fixed order. It resolves and narrows the configuration, collects
    // query fields by component type, adds fields that events, URLs, buttons and sub-lists need,
    // drops fields the dataset lacks and adds its primary key. It then queries through the SQL
    // path or the DwQueryBuilder path and formats rows, statistics and button data. The result
    // holds statisticsResult, count, pageSize and list, plus trace when tracing is on. It is empty
    // when the config has no dataset and holds only noPermission on a 403 from a SubTable logic
    // query.
    @Override
    public Map<String, Object> getData(ListParamsDto listParamsDto) {
        // Tracing is on only when wev_performance_trace reads as the integer 1. Otherwise trace
        // and stopWatch stay null and are passed as null to every NestedStopWatch.start and stop
        // call below.
        boolean performanceTrace = Util.getIntValue(listParamsDto.getWev_performance_trace()) == 1;
        Map<String, Object> trace = performanceTrace ? new HashMap<>() : null;
        NestedStopWatch stopWatch = performanceTrace ? new NestedStopWatch() : null;
        Long pageId = listParamsDto.getPageId();
        String compId = listParamsDto.getCompId();
        String parentCompId = listParamsDto.getParentCompId();
        Map<String, Object> componentConfig = listParamsDto.getComponentConfig();
        // Loaded only when the caller supplied no configuration, and written back to the DTO so
        // later readers of listParamsDto see the same map.
        if (componentConfig == null) {
            NestedStopWatch.start(stopWatch, "获取组件配置");
            componentConfig = getComponentConfigByParentCompId(pageId, compId, parentCompId);
            NestedStopWatch.stop(stopWatch);
            listParamsDto.setComponentConfig(componentConfig);
        }
        int pageNo = listParamsDto.getPageNo();
        int pageSize = listParamsDto.getPageSize();
        String filterList = listParamsDto.getFilterList();
        String pageFilter = listParamsDto.getPageFilter();
        String permissionType = listParamsDto.getPermissionType();
        boolean isSubList = listParamsDto.isSubList();
        String mainListData = listParamsDto.getMainListData();
        ConditionTreeDto conditionTreeDto = listParamsDto.getConditionTreeDto();
        String eventId = listParamsDto.getEventId();
        String tableuid = listParamsDto.getTableuid();
        String sortParams = listParamsDto.getSortParams();

        Boolean queryCount = listParamsDto.getQueryCount();
        boolean queryStatData = BooleanUtils.isTrue(listParamsDto.getQueryStatData());

        Boolean countWithDetailTable = listParamsDto.getCountWithDetailTable();
        String digitalPanelKey = listParamsDto.getDigitalPanelKey();
        // A digital panel request swaps the working config for the panel whose id matches the key.
        // If several match, the last one wins; if none match, the component config stays in use.
        // The panel map itself is edited: its type becomes DigitalPanel and its filters are copied
        // to filter, the key the rest of the pipeline reads. With main-list row data and
        // map-shaped filters, the parsed row and those filters also go to handleSubListFilter.
        if (digitalPanelKey != null) {
            List<Map<String, Object>> panels = (List<Map<String, Object>>) componentConfig.get("panels");
            if (panels != null) {
                for (Map<String, Object> panel : panels) {
                    if (digitalPanelKey.equals(Util.null2String(panel.get("id")))) {
                        componentConfig = panel;
                        componentConfig.put("type", "DigitalPanel");
                        componentConfig.put("filter", componentConfig.get("filters"));
                        if (mainListData != null && componentConfig.get("filters") instanceof Map) {
                            handleSubListFilter((Map<String, Object>) JSONUtil.parse(mainListData, Map.class), (Map<String, Object>) componentConfig.get("filters"));
                        }
                    }
                }
            }
        }
        // Stored as the raw string so it travels with the config. It is parsed back into a map a
        // few steps later and read for isDataList, batchOperate and buttonId.
        componentConfig.put("otherParams", listParamsDto.getOtherParams());

        List<Map<String, Object>> subListFields = new ArrayList<>();
        // May return a different map. For a sub-list request it can return a card extend area or a
        // popup event's content, which then serves as the config for the rest of the call. It also
        // fills subListFields with dynamic filter fields, which are added to the query later so
        // their values come back with each row.
        componentConfig = handleSubComponentValue(componentConfig, isSubList, mainListData, subListFields, eventId);

        // No dataset means nothing to query. Callers get an empty map without count or list keys.
        if (Util.isEmpty(componentConfig.get("dataset"))) {
            return new HashMap<>();
        }

        // Applies the page-level filter onto the config before any filter is read from it.
        overrideConfigFilter(componentConfig, pageFilter);

        String type = Util.null2String(componentConfig.get("type"));

        boolean containDetailTable = false;
        boolean isChart = ComponentUtil.isChartComponent(type);

        //判断是否是列表视图首页自定义布局类型仪表盘
        Map<String, Object> otherParams = Util.isNotEmpty(Util.null2String(componentConfig.get("otherParams"))) ? (Map<String, Object>) JSONUtil.parse(Util.null2String(componentConfig.get("otherParams")), Map.class) : new HashMap<>(1);
        // isDataList is true only for the exact string true. It changes field selection, ordering
        // and grouping below. An empty otherParams string yields an empty map, so the flag is
        // false.
        boolean isDataList = otherParams.containsKey("isDataList") && Util.null2String(otherParams.get("isDataList")).equals("true");

        //数据分组相关变量
        boolean setDatasetGroup = false;
        //数据集配置相关参数
        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
        // The dataset id is read from the mainId entry of the base parameters, while groupId,
        // datasetType and type are read straight from the dataset map.
        JSONObject params = getBaseParams(componentConfig);
        String datasetId = Util.null2String(params.get("mainId"));
        String groupId = Util.null2String(dataset.get("groupId"));
        String datasetType = Util.null2String(dataset.get("datasetType"));
        // Enum valueOf throws IllegalArgumentException when the dataset type is missing or
        // unknown, so such a config fails here instead of returning an empty result.
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));
        Dataset datasetDto = new Dataset(datasetId, sourceType, groupId, dataGroupMemoTime);
        // A non-empty dataGroupConfig turns grouping on and lets DataSetGroupUtil add grouping
        // info into params. The grouping branch below reads dimensionFields, measureFields and
        // sqlFunction from params. An empty list leaves grouping off.
        if (dataset.containsKey("dataGroupConfig")) {
            List<Map> dataGroupConfig = (List<Map>) dataset.get("dataGroupConfig");
            if (dataGroupConfig.size() > 0) {
                setDatasetGroup = true;
                DataSetGroupUtil.getQueryInfo(params, dataGroupConfig);
            }
        }
        // The original flag is kept because data-list views ignore grouping when choosing fields
        // but still clear the grouping entries from params and the config filter further down.
        boolean tempSetDatasetGroup = setDatasetGroup;
        setDatasetGroup = setDatasetGroup && !isDataList;//列表视图组件通过数据分组进行文件分组的逻辑判断
        //列表无需分页
        if (pageSize == -1) {
            params.put("pageNo", 1);
            params.put("pageSize", 100000);
        } else {
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        }
        // One string map per field to fetch (objId, fieldId, fieldName, type and flags). Every
        // branch below appends to it, and later steps prune and extend it.
        List<Map<String, String>> queryFields = new ArrayList<>();

        NestedStopWatch.start(stopWatch, "查询数据源字段");
        // Fields the dataset actually has. They are used to validate query fields, to expand
        // data-list fields and to resolve field references found in events.
        List<Map<String, Object>> existFields = getMapFieldList(dataset, datasetId, groupId);
        NestedStopWatch.stop(stopWatch);

        Map<String, Object> url = null;
        // Digital panels keep their jump target under link, other components under url.
        String urlKey = "DigitalPanel".equals(type) ? "link" : "url";
        // A value under that key that is not a map fails the cast; the error is logged and url
        // stays null.
        try {
            if (componentConfig.containsKey(urlKey)) {
                url = (Map<String, Object>) componentConfig.get(urlKey);
            }
        } catch (Exception e) {
            logger.error("err", e);
        }
        //卡片格式化
        if ("List".equalsIgnoreCase(type)) {
            if (componentConfig.containsKey("cardLayout") && componentConfig.get("cardLayout") != null && componentConfig.get("cardLayout") instanceof Map) {
                if (((Map<String, Object>) componentConfig.get("cardLayout")).containsKey("grid")) {
                    // The paths use JSONPath recursive descent, so content and cusHtml entries at
                    // any depth under grid are found. The results are appended only when the
                    // config's field value is a list.
                    List<Map<String, Object>> contentField = searchContentField(componentConfig.get("cardLayout"), params, "$.grid..content");
                    List<Map<String, Object>> cusHtmlField = searchContentField(componentConfig.get("cardLayout"), params, "$.grid..cusHtml");
                    if (componentConfig.get("field") instanceof List) {
                        ((List<Object>) componentConfig.get("field")).addAll(contentField);
                        ((List<Object>) componentConfig.get("field")).addAll(cusHtmlField);
                    }
                    if (componentConfig.get("cardLayout") instanceof Map) {
                        Map<String, Object> cardLayout = (Map<String, Object>) componentConfig.get("cardLayout");
                        if (cardLayout.get("grid") instanceof List) {
                            // grid is nested three levels deep: rows, then row entries, then lists
                            // of cell maps. Only cell maps holding a field map are inspected, and
                            // any level that is not a list is skipped.
                            List<Object> grid = (List<Object>) cardLayout.get("grid");
                            for (Object gridObject : grid) {
                                if (gridObject instanceof List) {
                                    List<Object> gridArr = (List<Object>) gridObject;
                                    for (Object arr : gridArr) {
                                        if (arr instanceof List) {
                                            List<Map<String, Object>> gridMapList = (List<Map<String, Object>>) arr;
                                            for (Map<String, Object> gridMap : gridMapList) {
                                                if (gridMap.get("field") instanceof Map) {
                                                    Map<String, Object> field = (Map<String, Object>) gridMap.get("field");
                                                    // Events attached to a card cell may reference
                                                    // fields, and rule conditions in showTrans name
                                                    // fields too. Both are added so the values they use
                                                    // come back with each row.
                                                    if (field.get("eventGroup") instanceof List) {
                                                        for (List<Map<String, Object>> eventMapList : (List<List<Map<String, Object>>>) field.get("eventGroup")) {
                                                            for (Map<String, Object> eventMap : eventMapList) {
                                                                handleEvent(eventMap, dataset, queryFields, existFields);
                                                            }
                                                        }
                                                    }
                                                    if (field.get("showTrans") instanceof List) {
                                                        for (Map<String, Object> showTran : (List<Map<String, Object>>) field.get("showTrans")) {
                                                            // A missing ruleConfig becomes an empty map, so
                                                            // ruleConditionAdvance is null and the helper
                                                            // returns at once.
                                                            Map<String, Object> ruleConfig = Optional.ofNullable((Map<String, Object>) showTran.get("ruleConfig")).orElse(Collections.emptyMap());
                                                            addQueryFieldsFromRuleConditionAdvance(queryFields, (Map<String, Object>) ruleConfig.get("ruleConditionAdvance"));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (componentConfig.get("advanceModeInfo") instanceof Map) {
                List<Map<String, Object>> contentField = searchContentField(componentConfig.get("advanceModeInfo"), params, "$..content");
                if (componentConfig.get("field") instanceof List) {
                    ((List<Object>) componentConfig.get("field")).addAll(contentField);
                }
            }
            if (componentConfig.get("tableField") instanceof List) {
                List<Map<String, Object>> contentField = searchContentField(componentConfig.get("tableField"), params, "$..cusHtml");
                if (componentConfig.get("field") instanceof List) {
                    ((List<Object>) componentConfig.get("field")).addAll(contentField);
                }
            }
        }
        // Map components take fields from the fixed mapFields keys first, then from the field
        // list, skipping ids -1 and -3. A listed field whose resolved mainField is not true marks
        // the query as containing detail-table data.
        if ("Map".equals(type)) {
            for (String field : mapFields) {
                Map<String, Object> mapField = (Map<String, Object>) componentConfig.get(field);
                if (mapField == null) {
                    continue;
                }
                if (mapField.get("id") != null) {
                    queryFields.add(getQueryField(mapField, true));
                }
            }
            List<Map<String, Object>> fields = (List<Map<String, Object>>) componentConfig.get("field");
            if (Util.isNotEmpty(fields)) {
                for (Map<String, Object> field : fields) {
                    String fieldId = Util.null2String(field.get("id"));
                    if ("-1".equals(fieldId) || "-3".equals(fieldId)) {
                        continue;
                    }
                    Map<String, String> queryField = getQueryField(field, false);
                    if (queryField == null) {
                        continue;
                    }
                    Boolean mainField = "true".equals(Util.null2String(queryField.get("mainField")));
                    if (!containDetailTable && !mainField) {
                        containDetailTable = true;
                    }
                    queryFields.add(queryField);
                }
            }
        } else if (setDatasetGroup) {
            List<Map<String, Object>> fields = (List<Map<String, Object>>) componentConfig.get("field");
            Map<String, Map> fieldMap = fields.stream().collect(Collectors.toMap(field -> Util.null2String(field.get("name")), Function.identity(), (key1, key2) -> key2));
            JSONArray dimensionFields = params.getJSONArray("dimensionFields");
            JSONArray measureFields = params.getJSONArray("measureFields");
            JSONArray sqlFunction = params.getJSONArray("sqlFunction");
            for (int i = 0; i < dimensionFields.size(); i++) {
                JSONObject dimensionField = dimensionFields.getJSONObject(i);
                String fieldName = dimensionField.getString("fieldName");
                Map<String, Object> field = fieldMap.get(fieldName);
                Map<String, String> queryField = getQueryField(field, false);
                if (queryField == null) {
                    continue;
                }
                String fieldAlias = dimensionField.getString("fieldAlias");
                // The default dimension key is g_ plus the field name, replaced by the alias when
                // one is set; field dept without an alias gives g_dept. A dimension whose field
                // name is not in the field list gets null from getQueryField and is skipped.
                String keyWithObjId = "g_" + Util.null2String(field.get("name"));
                if (Util.isNotEmpty(fieldAlias)) {
                    keyWithObjId = fieldAlias;
                    queryField.put("fieldKey", fieldAlias);
                }
                queryField.put("keyWithObjId", keyWithObjId);
                queryFields.add(queryField);
            }
            for (int i = 0; i < measureFields.size(); i++) {
                JSONObject measureField = measureFields.getJSONObject(i);
                String fieldName = measureField.getString("fieldName");
                String aggregator = measureField.getString("aggregator");
                Map<String, Object> field = fieldMap.get(fieldName);
                Map<String, String> queryField = getQueryField(field, false);
                if (queryField == null) {
                    continue;
                }
                String fieldAlias = measureField.getString("fieldAlias");
                // The measure key joins the lower-cased aggregator and the field name: SUM on
                // amount gives s_sum_amount. An alias replaces it and also becomes fieldKey.
                String keyWithObjId = "s_" + aggregator.toLowerCase() + "_" + Util.null2String(field.get("name"));

                if (Util.isNotEmpty(fieldAlias)) {
                    keyWithObjId = fieldAlias;
                    queryField.put("fieldKey", fieldAlias);
                }
                queryField.put("keyWithObjId", keyWithObjId);
                queryFields.add(queryField);
            }
            // SQL functions are not tied to one field. Every [...] group in the expression is
            // collected into functionFieldIds, so [f1]+[f2] gives f1,f2. removeNoExistQueryFields
            // later keeps the function only when all of these ids exist. The alias serves as both
            // column key and fieldKey.
            for (int i = 0; i < sqlFunction.size(); i++) {
                JSONObject function = sqlFunction.getJSONObject(i);
                String fieldAlias = function.getString("fieldAlias");
                Map<String, String> queryField = new HashMap<>();
                Pattern p = Pattern.compile("\\[(.*?)\\]");
                String field = function.getString("field");
                Matcher m = p.matcher(field);
                List<String> functionFieldIds = new ArrayList<>();
                while (m.find()) {
                    String fieldId = m.group(1);
                    if (StringUtil.isNotNull(fieldId)) {
                        functionFieldIds.add(fieldId);
                    }
                }
                if (functionFieldIds.size() > 0) {
                    queryField.put("functionFieldIds", StringUtils.join(functionFieldIds, ","));
                }
                queryField.put("keyWithObjId", fieldAlias);
                queryField.put("fieldKey", fieldAlias);
                queryFields.add(queryField);
            }
        } else {
            // Ordinary components read the field list; data-list views may replace it below.
            List<Map<String, Object>> fields = (List<Map<String, Object>>) componentConfig.get("field");
            // Data-list views drop the configured order and look for the first CLICKDATA or CLICK
            // event across all groups. A dataList link inside that event supplies the field list,
            // and when several do, the last one wins.
            if (isDataList) {
                componentConfig.put("order", new ArrayList<>());
                List<List<Map<String, Object>>> eventGroup = componentConfig.containsKey("eventGroup") ? (List<List<Map<String, Object>>>) componentConfig.get("eventGroup") : new ArrayList<>();
                Map<String, Object> clickDataEvent = null;
                for (List<Map<String, Object>> events : eventGroup) {
                    boolean isBreak = false;
                    for (Map<String, Object> event : events) {
                        if (Util.null2String(event.get("type")).equalsIgnoreCase("CLICKDATA") || Util.null2String(event.get("type")).equalsIgnoreCase("CLICK")) {
                            clickDataEvent = event;
                            isBreak = true;
                            break;
                        }
                    }
                    if (isBreak) {
                        break;
                    }
                }
                if (Objects.nonNull(clickDataEvent)) {
                    List<Map<String, Object>> events = clickDataEvent.containsKey("events") ? (List<Map<String, Object>>) clickDataEvent.get("events") : new ArrayList<>();
                    for (Map<String, Object> event : events) {
                        Map<String, Object> linkInfo = event.containsKey("linkInfo") ? (Map<String, Object>) event.get("linkInfo") : new HashMap<>(1);
                        if (Util.null2String(linkInfo.get("type")).equalsIgnoreCase("dataList")) {
                            fields = linkInfo.containsKey("fieldList") ? (List<Map<String, Object>>) linkInfo.get("fieldList") : new ArrayList<>();
                        }
                    }
                }
                // With no field list but at least one event group, every dataset field not marked
                // usage query is queried. Detail tables expand into their fields with mainField
                // false, and main fields with ids -1 and -3 are skipped.
                if (CollectionUtils.isEmpty(fields) && eventGroup.size() != 0) {
                    fields = new ArrayList<>();
                    List<Map<String, Object>> mapFieldList = existFields.stream().filter(map -> !Util.null2String(map.get("usage")).equals("query")).collect(Collectors.toList());
                    for (Map<String, Object> field : mapFieldList) {
                        if (field.containsKey("isDetailtable") && "true".equals(Util.null2String(field.get("isDetailtable")))) {
                            List<Map<String, Object>> detailFields = (List<Map<String, Object>>) field.get("fields");
                            for (Map<String, Object> detailField : detailFields) {
                                Map<String, String> tempDetailField = new HashMap<>();
                                tempDetailField.put("fieldId", Util.null2String(detailField.get("id")));
                                tempDetailField.put("objId", Util.null2String(detailField.get("objId")));
                                tempDetailField.put("fieldName", Util.null2String(detailField.get("name")));
                                tempDetailField.put("fieldType", Util.null2String(detailField.get("type")));
                                tempDetailField.put("orderType", Util.null2String(detailField.get("orderType")));
                                tempDetailField.put("decimalLength", Util.null2String(detailField.get("decimalLength")));
                                tempDetailField.put("mainField", "false");
                                queryFields.add(tempDetailField);
                                containDetailTable = true;
                            }
                        } else {
                            Map<String, String> tempField = new HashMap<>();
                            String fieldId = Util.null2String(field.get("id"));
                            if ("-1".equals(fieldId) || "-3".equals(fieldId)) {
                                continue;
                            }
                            Boolean mainField = !"true".equals(Util.null2String(field.get("isDetailField")));
                            if (!containDetailTable && !mainField) {
                                containDetailTable = true;
                            }
                            tempField.put("fieldId", fieldId);
                            tempField.put("objId", Util.null2String(field.get("objId")));
                            tempField.put("fieldName", Util.null2String(field.get("name")));
                            tempField.put("fieldType", Util.null2String(field.get("type")));
                            tempField.put("orderType", Util.null2String(field.get("orderType")));
                            tempField.put("decimalLength", Util.null2String(field.get("decimalLength")));
                            tempField.put("mainPrimaryKey", Util.null2String(field.get("mainPrimaryKey")));
                            tempField.put("mainField", Util.null2String(mainField));
                            queryFields.add(tempField);
                        }
                    }
                }
                // Grouping was switched off for data lists, so the dimension, measure and function
                // lists are emptied and the config filter is cleared, leaving a plain row query.
                if (tempSetDatasetGroup) {
                    params.put("dimensionFields", new JSONArray());
                    params.put("measureFields", new JSONArray());
                    params.put("sqlFunction", new JSONArray());
                    componentConfig.put("filter", new HashMap<>(1));
                }
            }
            // Generic column loop. Empty entries and ids -1 and -3 are skipped, and each column
            // becomes a query field. Events on the row (eventGroup) and on the cell
            // (eventActions.eventGroup) add the fields they reference.
            if (fields != null && fields.size() > 0) {
                for (Object fieldObj : fields) {
                    if (Util.isEmpty(fieldObj)) {
                        continue;
                    }
                    Map<String, Object> field = (Map<String, Object>) fieldObj;
                    String fieldId = Util.null2String(field.get("id"));
                    if ("-1".equals(fieldId) || "-3".equals(fieldId)) {
                        continue;
                    }
                    Map<String, String> queryField = getQueryField(field, false);
                    if (queryField == null) {
                        continue;
                    }
                    Boolean mainField = "true".equals(Util.null2String(queryField.get("mainField")));
                    if (!containDetailTable && !mainField) {
                        containDetailTable = true;
                    }
                    queryFields.add(queryField);
                    //处理行上事件
                    if (field.get("eventGroup") instanceof List) {
                        for (List<Map<String, Object>> eventMapList : (List<List<Map<String, Object>>>) field.get("eventGroup")) {
                            for (Map<String, Object> eventMap : eventMapList) {
                                handleEvent(eventMap, dataset, queryFields, existFields);
                            }
                        }
                    }
                    //处理单元格事件
                    if (field.get("eventActions") instanceof Map) {
                        Map<String, Object> actions = (HashMap<String, Object>) field.get("eventActions");
                        if (actions != null && actions.get("eventGroup") instanceof List) {
                            for (List<Map<String, Object>> eventMapList : (List<List<Map<String, Object>>>) actions.get("eventGroup")) {
                                for (Map<String, Object> eventMap : eventMapList) {
                                    handleEvent(eventMap, dataset, queryFields, existFields);
                                }
                            }
                        }
                    }
                }
            }
        }
        //处理列表组件的按钮配置
        if (componentConfig.get("comButton") instanceof List) {
            List<Map<String, Object>> comButtons = Optional.ofNullable((List<Map<String, Object>>) componentConfig.get("comButton")).orElse(new ArrayList<>());
            for (Map<String, Object> comButton : comButtons) {
                List<Object> actions = Optional.ofNullable((List<Object>) comButton.get("actions")).orElse(new ArrayList<>());
                for (Object action : actions) {
                    if (action instanceof List) {
                        for (Map<String, Object> eventMap : (List<Map<String, Object>>) action) {
                            handleEvent(eventMap, dataset, queryFields, existFields);
                        }
                    }
                }
            }

        }
        NestedStopWatch.start(stopWatch, "获取统计字段信息");
        // Statistics come from the tableField settings, with metadata taken from the matching
        // field entry. A missing field list is treated as empty.
        List<StatisticsFieldEntity> statisticsFields = getStatisticsFields((List<Map<String, Object>>) componentConfig.get("tableField"), Optional.ofNullable((List<Map<String, Object>>) componentConfig.get("field")).orElse(new ArrayList<>()));
        NestedStopWatch.stop(stopWatch);
        boolean needAddQueryField = false;
        // needAddQueryField is set when any top-level event group holds a CLICKDATA event. Errors
        // while scanning are logged and do not stop the call.
        List<List<Map<String, Object>>> eventGroups = new ArrayList<>();
        try {
            eventGroups = (List<List<Map<String, Object>>>) MapUtils.getObject(componentConfig, "eventGroup", Collections.emptyList());
            for (List<Map<String, Object>> eventGroupsEntity : eventGroups) {
                for (Map<String, Object> eventGroup : eventGroupsEntity) {
                    if ("CLICKDATA".equals(eventGroup.get("type"))) {
                        needAddQueryField = true;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("err", e);
        }
        // URL fields are added when there is a URL and no top-level events, or whenever click-data
        // events exist. Charts that still have no query fields then fall back to the URL's
        // fieldList or, when that is empty, to every dataset field.
        if ((url != null && eventGroups.size() == 0) || needAddQueryField) {
            if (url != null) {
                addQueryField(url, dataset, queryFields, existFields);
            }
            if (isChart) {
                List<Map<String, Object>> mapFieldList = new ArrayList<>();
                try {
                    // When url is null in the click-data case this read throws. The exception is
                    // logged, and the chart falls back to existFields.
                    mapFieldList = (List<Map<String, Object>>) url.get("fieldList");
                } catch (Exception e) {
                    logger.error("err", e);
                }
                if (mapFieldList == null || mapFieldList.size() == 0) {
                    mapFieldList = existFields;
                }
                if (queryFields.size() == 0) {
                    for (Map<String, Object> mapField : mapFieldList) {
                        if (mapField.containsKey("isDetailtable") && "true".equals(Util.null2String(mapField.get("isDetailtable")))) {
                            // A detail table adds all its fields through addDetailQueryField and
                            // marks the query as containing detail data.
                            addDetailQueryField(queryFields, (List<Map<String, Object>>) mapField.get("fields"));
                            containDetailTable = true;
                        } else {
                            Map<String, String> queryField = new HashMap<>();
                            String fieldId = Util.null2String(mapField.get("id"));
                            if ("-1".equals(fieldId) || "-3".equals(fieldId)) {
                                continue;
                            }
                            Boolean mainField = !"true".equals(Util.null2String(mapField.get("isDetailField")));
                            if (!containDetailTable && !mainField) {
                                containDetailTable = true;
                            }
                            queryField.put("fieldId", fieldId);
                            queryField.put("objId", Util.null2String(mapField.get("objId")));
                            queryField.put("fieldName", Util.null2String(mapField.get("name")));
                            queryField.put("fieldType", Util.null2String(mapField.get("type")));
                            queryField.put("orderType", Util.null2String(mapField.get("orderType")));
                            queryField.put("decimalLength", Util.null2String(mapField.get("decimalLength")));
                            queryField.put("mainPrimaryKey", Util.null2String(mapField.get("mainPrimaryKey")));
                            queryField.put("mainField", Util.null2String(mainField));
                            queryFields.add(queryField);
                        }
                    }
                }
            }
        }
        // Fields referenced by top-level eventGroup and action events come after the type-specific
        // fields, so duplicate checks inside handleEvent see everything already queried.
        handleEventGroup(componentConfig, dataset, queryFields, "eventGroup", existFields);
        handleEventGroup(componentConfig, dataset, queryFields, "action", existFields);
        //处理子列表组件
        if (!isSubList && Util.isNotEmpty(subListFields)) {
            List<String> queryFieldNameList = queryFields.stream().map(p -> Util.null2String(p.get("fieldName"))).collect(Collectors.toList());
            for (Map<String, Object> subListField : subListFields) {
                String fieldName = Util.null2String(subListField.get("name"));
                if (!queryFieldNameList.contains(fieldName)) {
                    Map<String, String> queryField = new HashMap<>();
                    String fieldId = Util.null2String(subListField.get("id"));
                    Boolean mainField = !"true".equals(Util.null2String(subListField.get("isDetailField")));
                    queryField.put("fieldId", fieldId);
                    queryField.put("objId", Util.null2String(subListField.get("objId")));
                    queryField.put("fieldName", Util.null2String(subListField.get("name")));
                    queryField.put("fieldType", Util.null2String(subListField.get("type")));
                    queryField.put("orderType", Util.null2String(subListField.get("orderType")));
                    queryField.put("decimalLength", Util.null2String(subListField.get("decimalLength")));
                    queryField.put("mainPrimaryKey", Util.null2String(subListField.get("mainPrimaryKey")));
                    queryField.put("mainField", Util.null2String(mainField));
                    queryFields.add(queryField);
                }
            }
        }
        // An explicit countWithDetailTable overrides the computed flag. Sub paging then starts at
        // page 1 with size 10 when detail data is included, or size 1 otherwise.
        if (countWithDetailTable != null) {
            containDetailTable = countWithDetailTable;
        }
        params.put("containDetailTable", containDetailTable);
        params.put("subPageNo", 1);
        if (containDetailTable) {
            params.put("subPageSize", 10);
        } else {
            params.put("subPageSize", 1);
        }

        // groupId sql, in any case, selects the SQL dataset path below; sqlNew does not.
        boolean isSqlDataSet = "sql".equalsIgnoreCase(groupId);
        List<Map<String, Object>> originDatas;
        List<Map<String, Object>> datas;
        List<Map<String, Object>> statDatas = new ArrayList<>();
        Map<String, Object> result = new LinkedHashMap<>();
        datas = new ArrayList<>();
        int count = 0;
        List<StatFieldDto> statFieldList = new ArrayList<>();
        List<StatFieldDto> detailTableStatFieldList = new ArrayList<>();
        // Each statistics entry becomes a StatFieldDto with its type upper-cased as aggregator, so
        // sum becomes SUM. Entries on main fields go to statFieldList and the rest to
        // detailTableStatFieldList, which replaces statFields later for the detail pass.
        for (StatisticsFieldEntity statisticsField : statisticsFields) {
            StatFieldDto statFieldDto = new StatFieldDto();
            Map<String, String> field = statisticsField.getField();
            statFieldDto.setFieldId(field.get("fieldId"));
            statFieldDto.setObjId(field.get("objId"));
            statFieldDto.setFieldName(field.get("fieldName"));
            statFieldDto.setDecimalLength(Util.getIntValue(field.get("decimalLength")));
            String statisticsType = statisticsField.getStatisticsType().toUpperCase();
            statFieldDto.setAggregator(statisticsType);
            if ("true".equalsIgnoreCase(field.get("mainField"))) {
                statFieldList.add(statFieldDto);
            } else {
                detailTableStatFieldList.add(statFieldDto);
            }
        }
        params.put("statFields", statFieldList);


        String buttonConditionData = null;
        // Batch operations with a button id fetch that button's condition JSON, which is added to
        // the query on both paths. Batch operations also skip the row-end buttons further down.
        boolean batchOperate = Util.null2String(otherParams.get("batchOperate")).equals("1");
        if (batchOperate && Util.isNotEmpty(otherParams.get("buttonId"))) {
            NestedStopWatch.start(stopWatch, "获取按钮条件");
            buttonConditionData = buttonService.getButtonCondition(componentConfig, Util.null2String(otherParams.get("buttonId")), sourceType == SourceType.FORM);
            NestedStopWatch.stop(stopWatch);
        }
        // Pruning runs after every source has added fields, so a referenced field survives only if
        // the dataset has it. The main primary key is then ensured: if no query field has its
        // name, ignoring case, the first top-level dataset field flagged mainPrimaryKey is added.
        removeNoExistQueryFields(existFields, queryFields);
        String mainPrimaryKey = getMainPrimaryKey(existFields);
        List<String> queryFieldNameList = queryFields.stream().map(queryField -> Util.null2String(queryField.get("fieldName")).toLowerCase()).collect(Collectors.toList());
        if (!"".equals(mainPrimaryKey) && !queryFieldNameList.contains(mainPrimaryKey.toLowerCase())) {
            Map<String, Object> mainPrimaryField = existFields.stream().filter(existField -> Util.null2String(existField.get("mainPrimaryKey")).equals("true")).findFirst().orElse(new HashMap<>());
            if (Util.isNotEmpty(mainPrimaryField)) {
                Map<String, String> queryField = getQueryField(mainPrimaryField, false);
                queryFields.add(queryField);
            }
        }
        // SQL datasets use their own parameter map with the raw pageNo and pageSize, so -1 passes
        // through, plus filters and the button condition. Ordering, statistics and
        // checkFinalQueryDto from the other path are not applied, and statDatas stays empty.
        if (isSqlDataSet) {
            Map<String, Object> paramsSql = getSqlBaseParams(componentConfig);
            Map<String, Integer> pageParam = new HashMap<>();
            pageParam.put("pageSize", pageSize);
            pageParam.put("pageNo", pageNo);
            paramsSql.put("pageParam", pageParam);
            fillFilter4Sql(paramsSql, componentConfig, filterList, pageFilter);
            if (Util.isNotEmpty(buttonConditionData)) {
                Map<String, Object> btnConditionMap = (Map<String, Object>) JSONUtil.parse(buttonConditionData, Map.class);
                paramsSql.putAll(QueryFilterBiz.getConfigFilterParam4Sql(new ArrayList<>(Arrays.asList(btnConditionMap))));
            }
            NestedStopWatch.start(stopWatch, "数据源查询sql数据集数据");
            Map<String, Object> originDatasMap = dataSetService.getSqlDatasForList(paramsSql);
            NestedStopWatch.stop(stopWatch);
            originDatas = (List<Map<String, Object>>) originDatasMap.get("list");
            statDatas = new ArrayList<>();
            // The total is read from totalCount here, but from count on the other path.
            count = Util.getIntValue(originDatasMap.get("totalCount"));
        } else {
            // Any non-empty tableuid marks a split-table request. Its query is cached for getCount
            // and run without counting.
            boolean splitTable = com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(tableuid);
            List<Map<String, Object>> orders = new ArrayList<>();
            List<Map<String, String>> orderFields = new ArrayList<>();
            // Sub-lists get no configured, personal or requested order.
            if (!isSubList) {
                NestedStopWatch.start(stopWatch, "获取排序字段");
                orders = getOrders(pageId, compId, componentConfig, sortParams, isDataList);
                NestedStopWatch.stop(stopWatch);
                orderFields = getOrderFields(orders);
            }
            List<Map<String, Object>> filterFields = new ArrayList<>();
            Map<String, Object> filterTree = new HashMap<>();
            Map<String, Object> conditionFilter = new HashMap<>();
            Map<String, Object> originFieldFilter = null;
            // In grouping mode, filter entries on alias keys (fieldKey values) stay in filterList
            // and go through fillFilter. Filters on original fields are split off into
            // originFieldFilter, which is used when the filter tree is rebuilt.
            if (setDatasetGroup) {
                Set<String> shortKeys = new HashSet<>();
                for (Map<String, String> queryField : queryFields) {
                    if (queryField.containsKey("fieldKey")) {
                        shortKeys.add(queryField.get("fieldKey"));
                    }
                }
                Map<String, String> splitFilter = splitFilterList(filterList, shortKeys);
                filterList = splitFilter.get("DataGroupField");
                originFieldFilter = QueryFilterBiz.getFiltersByCondition(datasetDto, splitFilter.get("OriginField"), new HashMap<>());
            }

            fillFilter(filterFields, filterTree, conditionFilter, componentConfig, filterList, false, params, datasetDto);
            ConditionTreeDto buttonTreeDto = null;
            // The button condition becomes its own condition tree. A JSON failure is logged and
            // the query runs without it.
            if (Util.isNotEmpty(buttonConditionData)) {
                try {
                    Map<String, Object> rootDataJson = (Map<String, Object>) JSONUtil.parse(buttonConditionData, Map.class);
                    boolean filterIsNull = Boolean.parseBoolean(Util.null2String(rootDataJson.get("filterIsNull")));
                    Map<String, Object> conditionMap = QueryFilterBiz.analysisConfigFilter(rootDataJson, null, filterIsNull);
                    buttonTreeDto = DwQueryBuilder.conditions(new JSONObject(conditionMap), new ArrayList<>());
                } catch (JSONException e) {
                    logger.error("固定条件序列化失败", e);
                }
            }

            // Data lists over sqlNew or sql datasets with no order sort by the primary key,
            // descending. The orderType is written onto the field map taken from existFields
            // before it is turned into an order field.
            if (Util.isEmpty(orderFields) && ("sqlNew".equals(groupId) || "sql".equals(datasetType)) && Util.isNotEmpty(mainPrimaryKey) && isDataList) {
                // 主查询默认按主键倒序排序
                Map<String, Object> mainPrimaryField = existFields.stream().filter(existField -> Util.null2String(existField.get("mainPrimaryKey")).equals("true")).findFirst().orElse(new HashMap<>());
                if (Util.isNotEmpty(mainPrimaryField)) {
                    mainPrimaryField.put("orderType", "desc");
                    orderFields.addAll(getOrderFields(Arrays.asList(mainPrimaryField)));
                }
            }
            params.put("orderFields", orderFields);
            Map<String, Object> otherParm = new HashMap<>();
            // buttonParam is used only when its string form is non-empty. It goes into otherParm
            // together with the openReadState flag, and later also into the query's custom
            // parameters.
            Map<String, Object> buttonParam = Util.isNotEmpty(Util.null2String(componentConfig.get("buttonParam"))) ? (Map<String, Object>) componentConfig.get("buttonParam") : new HashMap<>(1);
            otherParm.putAll(buttonParam);
            boolean openReadState = Util.null2String(componentConfig.get("openReadState")).equals("true");
            otherParm.put("openReadState", openReadState);
            params.put("otherParm", otherParm);
            // Runs while conditionFilter and filterTree are still separate, before the merge on
            // the next step.
            if ("sqlNew".equals(groupId) || "sql".equals(datasetType)) {
                pageFilter = deduplicatePlaceholder(conditionFilter, filterTree, pageFilter);
            }
            filterTree = QueryFilterBiz.mergeTrees(filterTree, conditionFilter);
            if ("Pie".equalsIgnoreCase(type)) {
                handleFilter4StatChildren(componentConfig, filterTree, pageFilter);
            }
            //不是数据分组的dataList类型视图，处理兼容数据源配置的条件
            if (!setDatasetGroup && isDataList) {
                Map<String, Object> dataGroupFilter = new HashMap<>();
                if (dataset.containsKey("dataGroupFilter")) {
                    dataGroupFilter = QueryFilterBiz.analysisConfigFilter((Map<String, Object>) ((Map<String, Object>) dataset.get("dataGroupFilter")).get("filter"), null, !"false".equals(Util.null2String(componentConfig.get("filterIsNull"))));
                    filterTree = QueryFilterBiz.mergeTrees(filterTree, dataGroupFilter);
                }
            }
            setParamsFilter(params, filterFields, filterTree, pageFilter);
            // Grouping mode moves the combined filter to groupConditionDtoPost and rebuilds
            // filterTree from the dataset's group filter plus the original-field filter. Only the
            // non-grouping branch puts queryFields into params.
            if (setDatasetGroup) {
                params.put("groupConditionDtoPost", params.get("filterTree"));
                try {
                    Map<String, Object> needCheck = (Map<String, Object>) params.get("groupConditionDtoPost");
                    List<Map<String, Object>> datasList = (List<Map<String, Object>>) needCheck.get("datas");
                    datasList.removeIf(it -> {
                        // An entry is dropped only when it has no nested datas and its data value
                        // is an empty map. A failure is logged and the filter is kept as it was.
                        return !it.containsKey("datas") && it.containsKey("data") && it.get("data") instanceof Map && MapUtils.isEmpty(MapUtils.getMap(it, "data"));
                    });
                } catch (Exception e) {
                    logger.error("清除多余的空条件异常", e);
                }
                params.remove("filterTree");
                Map<String, Object> dataGroupFilter = new HashMap<>();
                if (dataset.containsKey("dataGroupFilter")) {
                    dataGroupFilter = QueryFilterBiz.analysisConfigFilter((Map<String, Object>) ((Map<String, Object>) dataset.get("dataGroupFilter")).get("filter"), null, !"false".equals(Util.null2String(componentConfig.get("filterIsNull"))));
                }
                params.put("filterTree", QueryFilterBiz.mergeTrees(dataGroupFilter, originFieldFilter));
            } else {
                params.put("queryFields", queryFields);
            }
            // Year-over-year bar charts adjust params through setYoYBarFilter.
            if ("yoy".equals(Util.null2String(componentConfig.get("barType")))) {
                setYoYBarFilter(componentConfig, params);
            }
            Map<String, Object> originResult = null;
            Map<String, Object> pageFilterMap = null;
            // A page filter that does not parse leaves pageFilterMap null, and the error is
            // ignored.
            try {
                pageFilterMap = (Map<String, Object>) JSONUtil.parse(pageFilter, Map.class);
            } catch (Exception ignored) {

            }
            Map<String, Object> data;
            // SubTable components on logic sources are built with the form flag set and queried
            // through getListDatasWithPermission. A 403 code returns a map holding only
            // noPermission, without count or list.
            if ("SubTable".equals(type) && SourceType.LOGIC == params.get("sourceType")) {
                QueryDto queryDto = DwQueryBuilder.build4DataList(params, true);
                addButtonParams(buttonParam, queryDto);
                addButtonDto(queryDto, buttonTreeDto);
                addDsQueryCustomParams(listParamsDto.getDsQueryCustomParams(), queryDto);
                QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, componentConfig.get("filter"), MapUtils.getObject(pageFilterMap, "filter"), conditionFilter, getDataGroupFilter(dataset));
                //缓存查询条件
                setCacheForCount(tableuid, splitTable, queryDto, sourceType, queryCount);
                //兼容旧的条件
                handleSwitchCondition(sourceType, groupId, queryDto);
                // 检查queryDto中的字段id是否存在
                checkFinalQueryDto(queryDto, existFields);
                NestedStopWatch.start(stopWatch, "通过数据源获取原始数据");
                WeaResult<Map<String, Object>> weaResult = dataSetService.getListDatasWithPermission(SourceType.LOGIC, queryDto);
                NestedStopWatch.stop(stopWatch);
                if (weaResult.getCode() == 403) {
                    result.put("noPermission", true);
                    return result;
                }
                data = weaResult.getData();
            } else {
                // Order matters here. Button, custom-parameter, config, page, condition and
                // data-group filters and the caller's condition tree are all added before
                // setCacheForCount serializes the query, so the cached text holds them. The switch
                // rewrite, order joins and field checks come after and are not in the cached text.
                QueryDto queryDto = DwQueryBuilder.build4DataList(params, sourceType == SourceType.FORM);
                addButtonParams(buttonParam, queryDto);
                addButtonDto(queryDto, buttonTreeDto);
                addDsQueryCustomParams(listParamsDto.getDsQueryCustomParams(), queryDto);
                queryDto.setPermissionType(permissionType);
                QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, componentConfig.get("filter"), MapUtils.getObject(pageFilterMap, "filter"), conditionFilter, getDataGroupFilter(dataset));
                QueryFilterBiz.mergeConditionTree(dataset, queryDto.getConditionTrees(), conditionTreeDto);
                //缓存查询条件
                setCacheForCount(tableuid, splitTable, queryDto, sourceType, queryCount);
                //兼容旧的条件
                handleSwitchCondition(sourceType, groupId, queryDto);
                addJoinDtoByOrder(queryDto, componentConfig);
                // 检查queryDto中的字段id是否存在
                checkFinalQueryDto(queryDto, existFields);
                //只返回总数 减少一次请求
                if (listParamsDto.getOnlyCount()) {
                    // Count-only requests ask only for the total. The result map holds just count,
                    // so the row list below is empty.
                    queryDto.setStatCount(true);
                    queryDto.setQueryCount(true);
                    NestedStopWatch.start(stopWatch, "通过数据源获取总数");
                    Map<String, Object> countData = dataSetService.getCountData(sourceType, queryDto);
                    NestedStopWatch.stop(stopWatch);
                    count = Util.getIntValue(countData.get("totalCount"));
                    data = ImmutableMap.of("count", count);
                } else if (queryStatData) {
                    data = new HashMap<>();
                } else {
                    NestedStopWatch.start(stopWatch, "通过数据源获取原始数据");
                    data = dataSetService.getListDatas(sourceType, convertQueryDto(queryDto));
                    NestedStopWatch.stop(stopWatch);
                }
            }
            // A null reply from the data source is an error, reported with a localized message.
            if (data == null) {
                throw new BusinessException(SystemEnv.getHtmlLabelName(127941L, "数据源接口请求异常"));
            }
            if (Util.isNotEmpty(data.get("cost")) && trace != null) {
                trace.put("datasource", data.get("cost"));
            }
            // A missing list becomes empty, so formatting also works for count-only and
            // statistics-only replies.
            originDatas = Optional.ofNullable((List<Map<String, Object>>) data.get("list")).orElse(new ArrayList<>());
            // A missing count becomes 0. For requests with a tableuid that are not count-only, a
            // count above zero is cached under the same 300 lifetime as the cached query, so
            // getCount can answer without a new count query.
            count = Util.getIntValue(data.getOrDefault("count", "0"));
            if (!listParamsDto.getOnlyCount() && count > 0 && tableuid != null) {
                // 缓存总数
                baseCache.set("EBUILDER_COMS", "SPLIT_TABLE_COUNT_" + tableuid, count, 300);
            }

            // Statistics run only when requested. Main-field statistics come first with only main
            // query fields, then detail statistics with statFields swapped to the detail list and
            // only detail query fields. fillStatDatas builds its query from the current params, so
            // each swap must come before its call.
            if (statFieldList.size() > 0 && queryStatData) {
                params.put("queryFields", queryFields.stream().filter(query -> Util.null2String(query.get("mainField")).equals("true")).collect(Collectors.toList()));
                NestedStopWatch.start(stopWatch, "处理主表统计数据");
                fillStatDatas(statDatas, params, sourceType, buttonTreeDto, permissionType, componentConfig, pageFilterMap, conditionFilter, dataset, listParamsDto);
                NestedStopWatch.stop(stopWatch);
            }
            //处理明细表统计
            if (detailTableStatFieldList.size() > 0 && queryStatData) {
                params.put("statFields", detailTableStatFieldList);
                params.put("queryFields", queryFields.stream().filter(query -> Util.null2String(query.get("mainField")).equals("false")).collect(Collectors.toList()));
                NestedStopWatch.start(stopWatch, "处理明细统计数据");
                fillStatDatas(statDatas, params, sourceType, buttonTreeDto, permissionType, componentConfig, pageFilterMap, conditionFilter, dataset, listParamsDto);
                NestedStopWatch.stop(stopWatch);
            }
        }

        NestedStopWatch.start(stopWatch, "格式化列表数据");
        // Turns the raw rows into datas for this component type, using the query fields, the
        // detail flag and the primary key.
        handleListDatas(type, containDetailTable, datasetId, groupId, queryFields, originDatas, datas, sourceType, mainPrimaryKey);
        NestedStopWatch.stop(stopWatch);

        // Maps each field id, or the field key when the id is blank, to its non-empty sum, avg,
        // max and min. Example: {fieldId f1, sum 10, avg empty} gives f1 mapped to {sum 10}. A
        // later entry with the same id replaces an earlier one.
        Map<String, Map<String, String>> statisticsResult = new HashMap<>();
        if (statDatas != null && !statDatas.isEmpty() && queryStatData) {
            for (Map<String, Object> statData : statDatas) {
                String fieldId = Util.null2String(statData.get("fieldId"));
                if (Util.isEmpty(fieldId)) {
                    fieldId = Util.null2String(statData.get("field"));
                }
                String sum = Util.null2String(statData.get("sum"));
                String avg = Util.null2String(statData.get("avg"));
                String max = Util.null2String(statData.get("max"));
                String min = Util.null2String(statData.get("min"));
                Map<String, String> statistics = new LinkedHashMap<>();
                if (Util.isNotEmpty(sum)) {
                    statistics.put("sum", sum);
                }
                if (Util.isNotEmpty(avg)) {
                    statistics.put("avg", avg);
                }
                if (Util.isNotEmpty(max)) {
                    statistics.put("max", max);
                }
                if (Util.isNotEmpty(min)) {
                    statistics.put("min", min);
                }
                statisticsResult.put(fieldId, statistics);
            }
        }
        // pageSize is echoed as the caller passed it, so -1 comes back as -1.
        result.put("statisticsResult", statisticsResult);
        result.put("count", count);
        result.put("pageSize", pageSize);


        // Row-end buttons are attached to non-empty pages unless this is a batch operation. Modes
        // 2, 3 and 4 also expose buttons as fields.
        if (!CollectionUtils.isEmpty(datas) && !batchOperate) {
            NestedStopWatch.start(stopWatch, "处理行上按钮");
            datas = buttonService.addLienEndButton(datas, componentConfig, permissionType);
            NestedStopWatch.stop(stopWatch);
        }
        String mode = Util.null2String(componentConfig.get("mode"));
        if ("2".equals(mode) || "3".equals(mode)  || "4".equals(mode)) {
            NestedStopWatch.start(stopWatch, "设置按钮属性");
            datas = buttonService.setButtonAsFields(datas, componentConfig, dataset);
            NestedStopWatch.stop(stopWatch);
        }
        // Like and dislike counting is triggered by searching the config's toString text, which
        // includes nested values, for the two button data-key markers.
        if (Util.isNotEmpty(componentConfig)) {
            String stringify = componentConfig.toString();
            boolean containsLikeBtn = stringify.contains("data-key=\"likeBtn\"");
            boolean containsDisLikeBtn = stringify.contains("data-key=\"disLikeBtn\"");
            if (containsLikeBtn || containsDisLikeBtn) {
                NestedStopWatch.start(stopWatch, "处理评论点赞");
                datas = buttonService.countLikeAndDisLike(datas, dataset);
                NestedStopWatch.stop(stopWatch);
            }
        }
        result.put("list", datas);
        // Trace data is attached only when tracing was on.
        if (stopWatch != null && trace != null) {
            trace.put("list", stopWatch.taskStatistical());
            result.put("trace", trace);
        }
        return result;
    }

    /**
     * 获取排序信息
     */
    private List<Map<String, Object>> getOrders(Long pageId, String compId, Map<String, Object> componentConfig, String sortParams, boolean isDataList) {
        // Candidate orders come from the user's saved sort, unless this is a preview or data list,
        // or else from the configured order. Requested sorts then set directions and filter them.
        // Any error is logged, and the orders gathered so far are returned.
        List<Map<String, Object>> orders = new ArrayList<>();
        try {
            JSONArray sortInfo = new JSONArray();
            if (Util.isNotEmpty(sortParams)) {
                sortInfo = JSONArray.parseArray(sortParams);
            }

            // Preview requests, as batchCount marks them, skip the user's saved sort.
            boolean previewData = Boolean.parseBoolean(Util.null2String(componentConfig.get("previewData")));
            Map<String, Object> orderFieldSet = new HashMap<>();
            Map<String, Object> orderTypeSet = new HashMap<>();
            Map<String, Object> existsOrderType = new HashMap<>();
            Map<String, Object> shortKeySet = new HashMap<>();

            UserWrapper user = UserContext.getUser();
            SimpleEmployee simpleEmployee = null;
            if (user != null) {
                simpleEmployee = user.getUser();
            }
            List<Map<String, Object>> listOrders = new ArrayList<>();
            if (!previewData && !isDataList) {
                listOrders = tablePersonalService.getTablePersonalSorted(pageId, compId, simpleEmployee);
            }
            if (CollectionUtils.isEmpty(listOrders)) {
                listOrders = (List<Map<String, Object>>) componentConfig.get("order");
            }
            if (Util.isEmpty(listOrders)) {
                return new ArrayList<>();
            }
            // Each requested sort writes its upper-cased type onto every order with the same
            // shortKey whose name, or field_ plus number, equals orderKey. The order is recorded
            // in shortKeySet when the request has a shortKey, otherwise in existsOrderType.
            for (int i = 0; i < sortInfo.size(); i++) {
                JSONObject sortParam = sortInfo.getJSONObject(i);
                if (sortParam != null) {
                    String orderKey = sortParam.getString("orderKey");
                    String shortKey = Util.null2String(sortParam.getString("shortKey"));

                    for (Map<String, Object> listOrder : listOrders) {
                        if (shortKey.equals(Util.null2String(listOrder.get("shortKey"))) &&
                                (orderKey.equals("field_" + Util.null2String(listOrder.get("number"))) ||
                                        orderKey.equals(Util.null2String(listOrder.get("name"))))) {

                            // An empty requested orderType is stored as an empty string, which
                            // later drops that order.
                            String orderType = Util.isEmpty(sortParam.getString("orderType")) ? "" : sortParam.getString("orderType").toUpperCase();
                            listOrder.put("orderType", orderType);
                            orderFieldSet.put(Util.null2String(listOrder.get("name")), orderKey);
                            orderTypeSet.put(Util.null2String(listOrder.get("name")), orderType);

                            if (Util.isNotEmpty(shortKey)) {
                                shortKeySet.put(Util.null2String(listOrder.get("name")), shortKey);
                            } else {
                                existsOrderType.put(Util.null2String(listOrder.get("name")), orderType);
                            }
                        }
                    }
                }
            }

            logger.info("existsOrderType:{}", existsOrderType);

            // Filtering pass. Example: configured orders A asc and B desc with request [{orderKey
            // B, orderType asc}]. B gets ASC and lands in existsOrderType; A has no shortKey and
            // is absent from that map, so its type is cleared. The result is only B ASC.
            for (Map<String, Object> order : listOrders) {
                String orderType = Util.null2String(order.get("orderType"));
                // An order with accordField sorts by that field instead, carrying over the outer
                // orderType. This edits the accordField map itself.
                if (order.get("accordField") instanceof Map) {
                    order = MapUtils.getMap(order, "accordField");
                    order.put("orderType", orderType);
                }
                String fieldId = Util.null2String(order.get("name"));
                String shortKey = Util.null2String(order.get("shortKey"));

                // A field the request matched with an empty type is dropped, even when it is
                // configured with a direction.
                if (orderFieldSet.containsKey(fieldId) && Util.isEmpty(Util.null2String(orderTypeSet.get(fieldId)))) {
                    continue;
                }
                // Requested sorts replace configured ones of the same kind. An order with a
                // shortKey loses its type when shortKeySet does not map its field to that
                // shortKey. A plain order loses its type when plain fields were requested but this
                // one was not.
                if ((Util.isNotEmpty(shortKey) && MapUtils.isNotEmpty(shortKeySet) && !Util.null2String(shortKeySet.get(fieldId)).equals(shortKey)) ||
                        (Util.isEmpty(shortKey) && MapUtils.isNotEmpty(existsOrderType) && !existsOrderType.containsKey(fieldId))) {
                    orderType = "";
                }
                // Only orders still holding a direction are returned.
                if (!StringUtils.isEmpty(orderType)) {
                    orders.add(order);
                }
            }
        } catch (JSONException e) {
            logger.error("Error parsing JSON data in getOrders", e);
        } catch (Exception e) {
            logger.error("getOrders>>>error:{}", e);
        }
        return orders;
    }


    /**
     * 缓存查询条件
     */
    private void setCacheForCount(String tableuid, boolean splitTable, QueryDto queryDto, SourceType sourceType, Boolean queryCount) {
        // Only an explicit false turns counting off; null leaves the builder's setting.
        // Split-table queries clear both count flags and are stored as JSON, with their source
        // type, under keys built from tableuid, for getCount to replay. Caching errors are logged
        // and do not fail the request.
        boolean neverCount = Boolean.FALSE.equals(queryCount);
        if (neverCount) {
            queryDto.setQueryCount(false);
        }
        if (splitTable) {
            queryDto.setQueryCount(false);
            queryDto.setStatCount(false);
            try {
                String queryStr = JSONObject.toJSONString(queryDto);
                baseCache.set("EBUILDER_COMS", "SPLIT_TABLE_KEY_" + tableuid, queryStr, 300);
                baseCache.set("EBUILDER_COMS", "SPLIT_TABLE_KEY_" + tableuid + "_sourceType", sourceType.name(), 300);
            } catch (Exception e) {
                logger.error("缓存列表条件异常，tableuid=" + tableuid);
            }
        }
    }

    @Override
    public Map<String, Object> getData(Map<String, Object> componentConfig, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds, String permissionType, boolean isSubList, String mainListData, ConditionTreeDto conditionTreeDto, String eventId) {
        return getData(componentConfig, pageNo, pageSize, filterFields, pageFilter, conditionComIds, permissionType, isSubList, mainListData, conditionTreeDto, eventId, (String) null);
    }

    private void removeNoExistQueryFields(List<Map<String, Object>> existFields, List<Map<String, String>> queryFields) {
        // Keeps a query field when its id or name matches a dataset field id or name, ignoring
        // case. A function field needs every referenced id to be present: functionFieldIds f1,f2
        // with only f1 in the dataset removes it.
        Set<String> existFieldIds = new HashSet<>();
        fillExistFieldIds(existFields, existFieldIds);
        Iterator<Map<String, String>> queryFieldsIterator = queryFields.iterator();
        while (queryFieldsIterator.hasNext()) {
            Map<String, String> queryField = queryFieldsIterator.next();
            String queryFieldId = Util.null2String(queryField.get("fieldId")).toLowerCase();
            String queryFieldName = Util.null2String(queryField.get("fieldName")).toLowerCase();
            String functionFieldIds = Util.null2String(queryField.get("functionFieldIds")).toLowerCase();
            if (StringUtil.isNotNull(functionFieldIds)) {
                List<String> result = Arrays.asList(functionFieldIds.split(","));
                if (!existFieldIds.containsAll(result)) {
                    queryFieldsIterator.remove();
                }
            } else if (!existFieldIds.contains(queryFieldId) &&
                    !existFieldIds.contains(queryFieldName)) {
                queryFieldsIterator.remove();
            }
        }
    }

    // Collects the lower-cased ids and names of all fields, descending into detail tables. A field
    // lacking an id or a name adds the empty string.
    private static void fillExistFieldIds(List<Map<String, Object>> existFields, Set<String> existFieldIds) {
        for (Map<String, Object> existField : existFields) {
            if (existField.containsKey("isDetailtable") && "true".equals(Util.null2String(existField.get("isDetailtable")))) {
                // 递归处理明细表字段
                fillExistFieldIds((List<Map<String, Object>>) existField.get("fields"), existFieldIds);
            } else {
                String existFieldId = Util.null2String(existField.get("id")).toLowerCase();
                String existFieldName = Util.null2String(existField.get("name")).toLowerCase();
                existFieldIds.add(existFieldId);
                existFieldIds.add(existFieldName);
            }
        }
    }

    // Scans three places where sub-lists live: the card extend area, popup expand cards in events,
    // and advanced layout components. For a sub-list request it returns the matching area's
    // config: the extend area when eventId is null, otherwise the content of the event with that
    // id. In every other case it only collects dynamic filter fields into subListFields and
    // returns its input.
    private Map<String, Object> handleSubComponentValue(Map<String, Object> componentConfig, boolean isSubList, String mainListData, List<Map<String, Object>> subListFields, String eventId) {
        //处理扩展区
        if (componentConfig.get("cardLayout") instanceof Map) {
            boolean isUpdateConfig = isSubList && eventId == null;
            componentConfig = handleSubListtConfig(componentConfig, isUpdateConfig, mainListData, subListFields);
            if (isUpdateConfig) {
                return componentConfig;
            }
        }
        //处理弹出式扩展区
        if (componentConfig.get("eventGroup") instanceof List) {
            List<List<Map<String, Object>>> eventGroups = Optional.ofNullable((List<List<Map<String, Object>>>) componentConfig.get("eventGroup")).orElse(new ArrayList<>());
            for (List<Map<String, Object>> eventList : eventGroups) {
                for (Map<String, Object> eventGroup : eventList) {
                    List<Map<String, Object>> events = Optional.ofNullable((List<Map<String, Object>>) eventGroup.get("events")).orElse(new ArrayList<>());
                    for (Map<String, Object> event : events) {
                        String id = Util.null2String(event.get("id"));
                        // A popup card is the target only when its event id equals the requested
                        // eventId. A missing id reads as the empty string, so it never matches a
                        // null eventId.
                        boolean isUpdateConfig = isSubList && id.equals(eventId);
                        Map<String, Object> expandCardInfo = Optional.ofNullable((Map<String, Object>) event.get("expandCardInfo")).orElse(new HashMap<>());
                        Map<String, Object> content = Optional.ofNullable((Map<String, Object>) expandCardInfo.get("content")).orElse(new HashMap<>());
                        Map<String, Object> eventConfig = handleSubListtConfig(content, isUpdateConfig, mainListData, subListFields);
                        handleEventConfig(subListFields, eventConfig);
                        if (isUpdateConfig) {
                            return eventConfig;
                        }
                    }
                }
            }
        }
        //处理数据大屏
        if (componentConfig.containsKey("advanceModeInfo")) {
            Map<String, Object> advanceModeInfo = Optional.ofNullable((Map<String, Object>) componentConfig.get("advanceModeInfo")).orElse(new HashMap<>(1));
            // layoutDatas is held as JSON text, so it is parsed before its components are walked.
            // Digital panels keep filters per panel, and other components keep them in
            // config.filters.
            List<Map<String, Object>> layoutDatas = Optional.ofNullable((List<Map<String, Object>>) JSONUtil.parse(Util.null2String(advanceModeInfo.get("layoutDatas")), List.class)).orElse(new ArrayList<>());
            for (Map<String, Object> layoutData : layoutDatas) {
                List<Map<String, Object>> comps = Optional.ofNullable((List<Map<String, Object>>) layoutData.get("comps")).orElse(new ArrayList<>());
                for (Map<String, Object> comp : comps) {
                    Map<String, Object> config = Optional.ofNullable((Map<String, Object>) comp.get("config")).orElse(new HashMap<>(1));//组件的配置
                    if ("DigitalPanel".equals(Util.null2String(comp.get("type")))) {
                        List<Map<String, Object>> panels = Optional.ofNullable((List<Map<String, Object>>) config.get("panels")).orElse(new ArrayList<>());
                        for (Map<String, Object> panel : panels) {
                            Map<String, Object> filter = Optional.ofNullable((Map<String, Object>) panel.get("filters")).orElse(new HashMap<>(1));
                            fillSubListFilter(subListFields, filter);
                        }
                    } else {
                        Map<String, Object> filter = Optional.ofNullable((Map<String, Object>) config.get("filters")).orElse(new HashMap<>(1));
                        fillSubListFilter(subListFields, filter);
                    }
                }
            }
        }
        return componentConfig;
    }

    // Adds each field of the event config's field list unless an equal map is already collected.
    // Map equality is used, so copies with identical entries count as duplicates.
    public void handleEventConfig(List<Map<String, Object>> subListFields, Map<String, Object> eventConfig) {
        List<Map<String, Object>> fields = Optional.ofNullable((List<Map<String, Object>>) eventConfig.get("field")).orElse(new ArrayList<>());
        for (Map<String, Object> field : fields) {
            if (!subListFields.contains(field)) {
                subListFields.add(field);
            }
        }
    }

    // Without a cardLayout the config is returned unchanged. For an update, the extend area's
    // filter is filled from the parsed main-list row and the extend area itself is returned; a
    // missing extend area yields an empty map, which makes getData return an empty result.
    // Otherwise a non-empty extend area only contributes its dynamic filter fields.
    private Map<String, Object> handleSubListtConfig(Map<String, Object> componentConfig, boolean isUpdateConfig, String mainListData, List<Map<String, Object>> subListFields) {
        Map<String, Object> cardLayout = (Map<String, Object>) componentConfig.get("cardLayout");
        if (Util.isNotEmpty(cardLayout)) {
            Map<String, Object> extendArea = Optional.ofNullable((Map<String, Object>) cardLayout.get("extendArea")).orElse(new HashMap<>(1));
            Map<String, Object> filter = Optional.ofNullable((Map<String, Object>) extendArea.get("filter")).orElse(new HashMap<>(1));
            if (isUpdateConfig) {
                Map<String, Object> mainListDataMap = (Map<String, Object>) JSONUtil.parse(mainListData, Map.class);
                handleSubListFilter(mainListDataMap, filter);
                componentConfig = extendArea;
            } else if (Util.isNotEmpty(extendArea)) {
                fillSubListFilter(subListFields, filter);
            }
        }
        return componentConfig;
    }

    // Returns dataset.dataGroupFilter.filter only when both levels are maps, else null.
    private static Map<String, Object> getDataGroupFilter(Map<String, Object> dataset) {
        // 兼容数据源配置的条件
        Object dataGroupFilter = dataset.get("dataGroupFilter");
        if (dataGroupFilter instanceof Map) {
            Object filter = ((Map<String, Object>) dataGroupFilter).get("filter");
            if (filter instanceof Map) {
                return (Map<String, Object>) filter;
            }
        }
        return null;
    }


    // Asks the dataset service for fields with detail grouping on and the filter, merge and child
    // options off. Only the first returned group's fields are used, and an empty reply gives an
    // empty list. Callers treat entries flagged isDetailtable as containers of nested fields.
    private List<Map<String, Object>> getMapFieldList(Map<String, Object> dataset, String datasetId, String groupId) {
        List<Map<String, Object>> mapFieldList = new ArrayList<>();
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(datasetId);
        fieldQuery.setGroupId(groupId);
        fieldQuery.setSourceType(sourceType);
        fieldQuery.setFilter(false);
        fieldQuery.setEnableMerge(false);
        fieldQuery.setDetailGroup(true);
        fieldQuery.setNeedChild(false);
        fieldQuery.setFormatType("1");
        fieldQuery.setAppId(getAppIdFromDataset(dataset));
        List<Map<String, Object>> fields = dataSetService.getFields(fieldQuery);
        if (fields != null && fields.size() != 0) {
            mapFieldList = (List<Map<String, Object>>) fields.get(0).get("fields");
        }
        return mapFieldList;
    }

    private void addButtonDto(QueryDto queryDto, ConditionTreeDto buttonTreeDto) {
        // 添加按钮过滤条件
        if (Objects.nonNull(buttonTreeDto)) {
            // An empty condition list lets the button tree replace the whole condition root.
            // Otherwise the button tree is appended as one more child of the existing root.
            if (CollectionUtils.isEmpty(queryDto.getConditionTrees().getConditionList())) {
                // 如果没有查询条件 直接替换掉
                queryDto.setConditionTrees(buttonTreeDto);
            } else {
                // 如果有查询条件需要加入conditionList中
                queryDto.getConditionTrees().getConditionList().add(buttonTreeDto);
            }
        }
    }

    @Override
    public Map<String, Object> getApprovalData(Long pageId, String compId, int pageNo, int pageSize) {
        return getApprovalData(pageId, compId, getComponentConfig(pageId, compId), pageNo, pageSize);
    }

    @Override
    public Map<String, Object> getApprovalData(Long pageId, String compId, Map<String, Object> configMap, int pageNo, int pageSize) {
        // Sends the whole configuration plus paging to the approval list endpoint and returns its
        // reply unchanged, with no query fields, filters or formatting applied here. batchCount
        // calls it with page 1 and size 1 and reads count from the reply.
        if (Util.isEmpty(configMap.get("dataset"))) {
            return new HashMap<>();
        }
        JSONObject params = getBaseParams(configMap);
        params.put("config", configMap);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        Map<String, Object> data = dataSetService.getApprovalListData(params);
        return data;
    }

    @Override
    public Map<String, Object> getDetailList(Long pageId, String compId, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds, String mainFieldName, String mainFieldValue, String tableuid) {
        return getDetailList(pageId, compId, pageNo, pageSize, filterFields, pageFilter, conditionComIds, mainFieldName, mainFieldValue, tableuid, (String) null);
    }

    @Override
    public Map<String, Object> getDetailList(Long pageId, String compId, int pageNo, int pageSize, String filterList, String pageFilter, String conditionComIds, String mainFieldName, String mainFieldValue, String tableuid, String dsQueryCustomParams) {
        // Loads one main record's detail rows. The main query is fixed to page 1 of 10 with detail
        // data on, and the caller's paging moves to the sub page.
        Map<String, Object> componentConfig = getComponentConfig(pageId, compId);
        if (Util.isEmpty(componentConfig.get("dataset"))) {
            return new HashMap<>();
        }
        JSONObject params = getBaseParams(componentConfig);
        String type = Util.null2String(componentConfig.get("type"));
        String datasetId = Util.null2String(params.get("mainId"));
        String groupId = Util.null2String(params.get("groupId"));
        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
        List<Map<String, Object>> existFields = getMapFieldList(dataset, datasetId, groupId);
        String mainPrimaryKey = getMainPrimaryKey(existFields);
        params.put("pageNo", 1);
        params.put("pageSize", 10);
        params.put("containDetailTable", true);
        params.put("subPageNo", pageNo);
        params.put("subPageSize", pageSize);
        // 按主字段值过滤明细数据的条件树
        Map<String, Object> queryDetailFilter = new HashMap<>();
        List<Map<String, Object>> datas = new ArrayList<>();
        queryDetailFilter.put("key", "");
        queryDetailFilter.put("isParent", true);
        queryDetailFilter.put("relationship", "1");
        queryDetailFilter.put("parentNode", "");
        queryDetailFilter.put("datas", datas);

        List<Map<String, Object>> fields = (List<Map<String, Object>>) componentConfig.get("field");
        List<Map<String, String>> queryFields = new ArrayList<>();
        // Only the field named mainFieldName and fields flagged isDetailField are queried.
        for (Map<String, Object> field : fields) {
            if (mainFieldName.equals(field.get("name"))) {
                Map<String, Object> conditionItme = new HashMap<>();
                Map<String, String> conditions = new HashMap<>();
                // 主字段第一个条件是等于字段
                conditions.put("func", FuncType.EQ.value());
                conditions.put("value", mainFieldValue);
                conditionItme.put("objId", field.get("objId"));
                conditionItme.put("isParent", false);
                conditionItme.put("key", "");
                conditionItme.put("fieldName", mainFieldName);
                conditionItme.put("fieldType", Util.null2String(field.get("type")));
                conditionItme.put("type", "condition");
                conditionItme.put("conditions", conditions);
                datas.add(conditionItme);
                queryFields.add(getQueryField(field, false));
            }
            if ("true".equals(Util.null2String(field.get("isDetailField")))) {
                queryFields.add(getQueryField(field, false));
            }
        }
        SourceType sourceType = SourceType.valueOf(Util.null2String(params.get("sourceType")));
        List<Map<String, Object>> filterFields = new ArrayList<>();
        Map<String, Object> filterTree = new HashMap<>();
        // A map-shaped config filter becomes a tree, and a list-shaped one becomes flat filter
        // fields.
        if (componentConfig.containsKey("filter")) {
            Boolean filterIsNull = !"false".equals(Util.null2String(componentConfig.get("filterIsNull")));
            Object filter = componentConfig.get("filter");
            if (filter instanceof Map) {
                filterTree = QueryFilterBiz.analysisConfigFilter((Map<String, Object>) filter, null, filterIsNull);
            } else {
                filterFields.addAll(QueryFilterBiz.getConfigFilterFields((List<Map<String, Object>>) filter));
            }
        }
        Map<String, Object> conditionFilter = new HashMap<>();
        fillFilter(filterFields, filterTree, conditionFilter, componentConfig, filterList, datasetId, false, sourceType, groupId, params);
        // Config, condition and main-field trees are merged into the params filter. The configured
        // order is used as is, without personal or requested sorting.
        setParamsFilter(params, filterFields, QueryFilterBiz.mergeTrees(filterTree, conditionFilter, queryDetailFilter), pageFilter);
        params.put("queryFields", queryFields);
        List<Map<String, String>> orderFields = getOrderFields((List<Map<String, Object>>) componentConfig.get("order"));
        params.put("orderFields", orderFields);
        QueryDto queryDto = DwQueryBuilder.build4DataList(params, sourceType == SourceType.FORM);
        Map<String, Object> pageFilterMap = null;
        try {
            pageFilterMap = (Map<String, Object>) JSONUtil.parse(pageFilter, Map.class);
        } catch (Exception ignored) {

        }
        QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, componentConfig.get("filter"), MapUtils.getObject(pageFilterMap, "filter"), conditionFilter);
        // A non-empty tableuid caches the query for getCount and turns counting off.
        // Caller-supplied custom parameters are added after caching.
        setCacheForCount(tableuid, Util.isNotEmpty(tableuid), queryDto, sourceType, null);
        addDsQueryCustomParams(dsQueryCustomParams, queryDto);
        Map<String, Object> listDatas = dataSetService.getListDatas(sourceType, queryDto);
        List<Map<String, Object>> originDatas = Optional.ofNullable((List<Map<String, Object>>) listDatas.get("list")).orElse(new ArrayList<>());
        List<Map<String, Object>> finalDatas = new ArrayList<>();
        // Rows are formatted with detail data assumed present. The service's reply map is returned
        // with its list replaced.
        handleListDatas(type, true, datasetId, groupId, queryFields, originDatas, finalDatas, sourceType, mainPrimaryKey);
        listDatas.put("list", finalDatas);
        return listDatas;
    }

    private List<StatisticsFieldEntity> getStatisticsFields(List<Map<String, Object>> tableFields, List<Map<String, Object>> fields) {
        // Creates one entity per statistics type per table column, skipping ids -1, -3 and -99.
        // Metadata comes from the field-list entry with the same id (the first one wins), or from
        // the column itself. The decimal length is always read from the column's decimalenlen key.
        List<StatisticsFieldEntity> statisticsFields = new ArrayList<>();
        Map<String, Map<String, Object>> fieldMap = Optional.ofNullable(fields.stream().collect(Collectors.toMap(field -> Util.null2String(field.get("id")), field -> field, (e1, e2) -> e1))).orElse(new HashMap<>(1));
        if (tableFields != null && tableFields.size() > 0) {
            for (Map<String, Object> tableField : tableFields) {
                Map<String, String> field = new HashMap<>();
                String fieldId = Util.null2String(tableField.get("id"));
                if ("-1".equals(fieldId) || "-3".equals(fieldId) || "-99".equals(fieldId)) {
                    continue;
                }
                field.put("fieldId", fieldId);
                Map<String, Object> fieldObj = fieldMap.get(fieldId);
                if (fieldObj == null) {
                    fieldObj = tableField;
                }
                field.put("objId", Util.null2String(fieldObj.get("objId")));
                field.put("fieldName", Util.null2String(fieldObj.get("name")));
                field.put("fieldType", Util.null2String(fieldObj.get("type")));
                field.put("decimalLength", Util.null2String(tableField.get("decimalenlen")));
                Boolean mainField = !"true".equals(Util.null2String(fieldObj.get("isDetailField")));
                field.put("mainField", Util.null2String(mainField));

                // sumField 1 adds sum to the column's own statisticsField list unless it is
                // already there. Example: [avg] with sumField 1 becomes [avg, sum], giving two
                // entities that share one field map.
                List<String> statisticsTypes = (List<String>) tableField.getOrDefault("statisticsField", new ArrayList<>());
                boolean sumField = "1".equals(Util.null2String(tableField.get("sumField"))) && !statisticsTypes.contains("sum");
                if (sumField) {
                    statisticsTypes.add("sum");
                }
                statisticsTypes.forEach(e -> statisticsFields.add(new StatisticsFieldEntity(e, field)));
            }
        }
        return statisticsFields;
    }

    @Override
    public Map<String, Object> getCount(String tableuid) {
        // Answers from the cached count when it is above zero; otherwise it replays the cached
        // QueryDto with counting on. No cached query gives total 0, and an empty reply throws
        // AppException.
        long total;
        //先获取缓存的count
        String count = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(baseCache.get("EBUILDER_COMS", "SPLIT_TABLE_COUNT_" + tableuid));
        // A cached value of 0, or none, falls through to a fresh count.
        if (Util.getLongValue(count) > 0) {
            total = Util.getLongValue(count);
        } else {
            //获取缓存的queryDto
            String queryStr = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(baseCache.get("EBUILDER_COMS", "SPLIT_TABLE_KEY_" + tableuid));
            QueryDto queryDto = JSONObject.parseObject(queryStr, QueryDto.class);
            if (queryDto == null) {
                logger.error("找不到queryDto,tableuid:{}", tableuid);
                return Collections.singletonMap("total", 0);
            }
            queryDto.setStatCount(true);
            queryDto.setQueryCount(true);
            // The source type was cached next to the query, and valueOf throws when it is absent.
            String sourceType = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(baseCache.get("EBUILDER_COMS", "SPLIT_TABLE_KEY_" + tableuid + "_sourceType"));
            Map<String, Object> originDatas = dataSetService.getCountData(SourceType.valueOf(sourceType), convertQueryDto(queryDto));
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(originDatas)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("数据源查询异常。queryDto={}", JSONObject.toJSONString(queryDto));
                }
                throw new AppException("数据源查询异常。");
            }
            total = com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(originDatas.get("count")));
            // A count of -1 makes the total come from totalCount instead, defaulting to 0.
            if (total == -1) {
                total = com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(originDatas.get("totalCount")), 0L);
            }
        }
        return Collections.singletonMap("total", total);
    }

    @Override
    public List<Integer> batchCount(String batchCountList) {
        List<Future<Map<String, Object>>> tasks = new ArrayList<>();
        Long userId = UserContext.getUserId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        String eteamsId = SecurityUtil.getEteamsId();
        String traceId = HttpUtil.getTraceId();
        Map<String, String> requestParams = HttpUtil.getParams(RequestHolder.getRequest());
        List<Map<String, Object>> listParamsMaps = JSONUtil.parse(batchCountList, new TypeReference<List<Map<String, Object>>>() {
        });
        // Each entry becomes a count-only request. Preview mode skips personal sorting, tableuid
        // is cleared so nothing is cached, and the raw filter and conditionTreeFilter values are
        // re-encoded into the DTO fields getData reads.
        List<ListParamsDto> listParamsDtos = listParamsMaps.stream().map(params -> {
            ListParamsDto listParamsDto = JSONUtil.convertMapToBean(params, ListParamsDto.class);
            Map<String, Object> configMap = (Map<String, Object>) params.get("config");
            if (Util.isNotEmpty(configMap)) {
                configMap.put("previewData", true);
            }
            listParamsDto.setComponentConfig(configMap);
            listParamsDto.setOnlyCount(true);
            listParamsDto.setTableuid(null);
            listParamsDto.setFilterList(JSONUtil.stringify(params.get("filter")));
            listParamsDto.setConditionTreeDto(JSONUtil.parse(Util.null2String(params.get("conditionTreeFilter"), null), ConditionTreeDto.class));
            return listParamsDto;
        }).collect(Collectors.toList());
        for (ListParamsDto listDataParam : listParamsDtos) {
            Future<Map<String, Object>> task = executor.submit(new Callable<Map<String, Object>>() {
                @Override
                public Map<String, Object> call() throws Exception {
                    // Context is set first and cleared in finally, because pool threads are reused
                    // by other requests. Approval lists go to getApprovalData with page 1 and size
                    // 1, and everything else goes to getData. Any exception becomes count -1
                    // instead of failing the batch.
                    try {
                        RequestParamsHolder.setRequestParams(requestParams);
                        TenantRpcContext.setTargetEmployeeId(String.valueOf(userId));
                        TenantRpcContext.setTargetTenantKey(tenantKey);
                        TenantRpcContext.setTargetEteamsId(eteamsId);
                        //保持原来的traceId
                        MDC.put("traceId", traceId);
                        if (BooleanUtils.isTrue(listDataParam.getApprovalList())) {
                            Map<String, Object> componentConfig = listDataParam.getComponentConfig();
                            if (Util.isEmpty(componentConfig)) {
                                Map<String, Object> approvalData = ListServiceImpl.this.getApprovalData(listDataParam.getPageId(), listDataParam.getCompId(), 1, 1);
                                return approvalData;
                            }
                            Map<String, Object> approvalData = ListServiceImpl.this.getApprovalData(listDataParam.getPageId(), listDataParam.getCompId(), componentConfig, 1, 1);
                            return approvalData;
                        }
                        return ListServiceImpl.this.getData(listDataParam);
                    } catch (Exception e) {
                        logger.error("batchCount error", e);
                        Map<String, Object> result = new HashMap<>();
                        result.put("count", -1);
                        return result;
                    } finally {
                        RequestParamsHolder.clearRequestParams();
                        TenantRpcContext.removeTargetEmployeeId();
                        TenantRpcContext.removeTenantKey();
                        TenantRpcContext.removeTargetEteamsId();
                        MDC.clear();
                    }
                }
            });
            tasks.add(task);
        }
        List<Integer> countList = new ArrayList<>(tasks.size());
        // Results are read in submission order, waiting up to 10 seconds for each. Timeouts and
        // interrupts give -1 and cancel the task; because waits are sequential, later tasks get
        // more total time. Example: three entries where the second times out return [c1, -1, c3].
        for (int i = 0; i < tasks.size(); i++) {
            Future<Map<String, Object>> task = tasks.get(i);
            try {
                Map<String, Object> taskResult = task.get(10, TimeUnit.SECONDS);
                int countValue = Util.getIntValue(taskResult.get("count"));
                countList.add(countValue);
            } catch (InterruptedException | TimeoutException e) {
                countList.add(-1);
                task.cancel(true);
            } catch (ExecutionException e) {
                // ExecutionException is rethrown as BusinessException with its cause. call catches
                // Exception itself, so this comes only from throwables that are not Exceptions.
                if (e.getCause() != null) {
                    throw new BusinessException(e.getCause());
                } else {
                    throw new BusinessException(e);
                }
            }
        }
        return countList;
    }

    @Override
    public Integer getListCount(Long pageId, String compId, String tenantKey) {
        // Loads the config for the given tenant. A null config counts as 0; otherwise a one-row
        // page is fetched only to read its count.
        Map<String, Object> config = getComponentConfig(pageId, compId, tenantKey);
        if (config == null) {
            return 0;
        }
        Map<String, Object> result = getData(config, 1, 1, null, null, null, null, false, null, null, null, null);
        return Util.getIntValue(result.get("count"));
    }

    @Override
    public ViewPersonalFilterDto getPersonalFilter(Long pageId, String compId, SimpleEmployee user) {
        // The personal-filter service is chosen by the app id of the component's dataset.
        Map<String, Object> configMap = getComponentConfig(pageId, compId);
        return getViewFilterRemoteServiceInstance(getAppIdFromDataset((Map<String, Object>) configMap.get("dataset"))).getPersonalFilter(pageId, compId, configMap, user);
    }

    @Override
    public ViewPersonalFilterDto savePersonalFilter(ViewPersonalFilterDto personalFilterDto, SimpleEmployee user) {
        Map<String, Object> configMap = getComponentConfig(personalFilterDto.getPageId(), personalFilterDto.getCompId());
        return getViewFilterRemoteServiceInstance(getAppIdFromDataset((Map<String, Object>) configMap.get("dataset"))).savePersonalFilter(configMap, personalFilterDto, user);
    }

    private void addQueryField(Map<String, Object> url, Map<String, Object> dataset, List<Map<String, String>> queryFields, List<Map<String, Object>> existFields) {
        // Adds the fields a link needs: form-field URL parameters, the URL field of link type 1,
        // and {field id} variables inside a linked page id.
        List<Map<String, Object>> urlParams = Optional.ofNullable((List<Map<String, Object>>) url.get("params")).orElse(new ArrayList<>());
        // Each queried id is listed in its lower-case and upper-case form, and new ids are checked
        // against that list. The list is not updated as this method adds fields.
        List<String> fieldIds = queryFields.stream().map(field -> Arrays.asList(Util.null2String(field.get("fieldId")).toLowerCase(), Util.null2String(field.get("fieldId")).toUpperCase())).flatMap(Collection::stream).collect(Collectors.toList());
        boolean isLogicSource = "LOGIC".equals(Util.null2String(dataset.get("type")));
        boolean isSqlNewSource = "ETEAMS".equals(Util.null2String(dataset.get("type"))) && ("sqlNew".equals(Util.null2String(dataset.get("groupId"))) || "sql".equals(Util.null2String(dataset.get("datasetType"))));
        for (Map<String, Object> urlParam : urlParams) {
            if ("FORMFIELDS".equalsIgnoreCase(Util.null2String(urlParam.get("type")))) {
                Map<String, Object> field = (Map<String, Object>) urlParam.get("value");
                Map<String, String> queryField = new HashMap<>();
                String fieldId = Util.null2String(field.get("id"));
                // Dataset fields are indexed by lower-cased id, with the first one winning, to
                // copy the primary-key and main-field flags onto the new query field.
                Map<String, Map<String, Object>> fields = existFields.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")).toLowerCase(), e -> e, (k1, k2) -> k1));
                Map<String, Object> existField = fields.get(fieldId.toLowerCase());
                queryField.put("objId", Util.null2String(field.get("objId")));
                queryField.put("fieldId", fieldId);
                queryField.put("fieldName", Util.null2String(field.get("name")));
                if (Util.isNotEmpty(existField)) {
                    queryField.put("mainPrimaryKey", Util.null2String(existField.get("mainPrimaryKey")));
                    queryField.put("mainField", Util.null2String(existField.get("mainField")));
                }
                // Logic sources address the record id as fieldName id on the dataset's own objId.
                // Fields typed id get the same treatment on any source.
                if (isLogicSource && "id".equals(fieldId)) {
                    queryField.put("fieldName", fieldId);
                    queryField.put("objId", Util.null2String(dataset.get("id")));
                } else if ("id".equals(Util.null2String(field.get("type")))) {
                    queryField.put("fieldName", "id");
                    queryField.put("objId", Util.null2String(dataset.get("id")));
                }
                // The id field is added only for logic sources or sqlNew and sql datasets, and no
                // id already in the list is added again.
                if (!fieldIds.contains(fieldId) && (!"id".equals(fieldId) || isLogicSource || isSqlNewSource)) {
                    queryFields.add(queryField);
                }
            }
        }
        String urlLinkType = Util.null2String(url.get("urlLinkType"));
        // Link type 1 takes its target from a field. Without an explicit name, logic sources pass
        // the id through fixLogicFieldName, so 123 becomes field_123, and other sources use the id
        // as the name. A missing urlObjId falls back to the dataset id.
        if ("1".equals(urlLinkType)) {
            String fieldId = Util.null2String(url.get("urlFieldId"));
            String urlFieldName = Util.null2String(url.get("urlFieldName"));
            String objId = Util.null2String(url.get("urlObjId"));
            if (Util.isEmpty(objId)) {
                objId = Util.null2String(dataset.get("id"));
            }
            Map<String, String> queryField = new HashMap<>();
            queryField.put("objId", objId);
            queryField.put("fieldId", fieldId);
            if (StringUtil.isNotEmpty(urlFieldName)) {
                queryField.put("fieldName", urlFieldName);
            } else {
                queryField.put("fieldName", isLogicSource ? fixLogicFieldName(fieldId) : fieldId);
            }
            if (!fieldIds.contains(fieldId) && (!"id".equals(fieldId) || isLogicSource || isSqlNewSource)) {
                queryFields.add(queryField);
            }
        }
        // A LINK page id that contains variables is scanned for {…} names. Each name that matches
        // a dataset field id adds that field on the dataset's objId, with no duplicate check.
        if (url.containsKey("page") && url.get("page") instanceof Map) {
            Map<String, Object> page = (Map<String, Object>) url.get("page");
            String pageType = Util.null2String(page.get("pageType"));
            if (Util.isNotEmpty(pageType) && "LINK".equals(pageType)) {
                String pageId = Util.null2String(page.get("pageId"));
                if (VariableParserBiz.needParse(pageId)) {
                    String reg = "\\{(.*?)\\}";
                    List<String> matchList = Util.matchAll(pageId, reg, 1, -1);
                    if (Util.isNotEmpty(matchList)) {
                        Map<String, Map<String, Object>> fields = existFields.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (k1, k2) -> k1));
                        matchList.forEach(fieldId -> {
                            if (fields.get(fieldId) != null) {
                                Map<String, Object> field = fields.get(fieldId);
                                Map<String, String> queryField = new HashMap<>();
                                queryField.put("objId", Util.null2String(dataset.get("id")));
                                queryField.put("fieldId", Util.null2String(field.get("id")));
                                queryField.put("fieldName", Util.null2String(field.get("name")));
                                queryFields.add(queryField);
                            }
                        });
                    }
                }
            }
        }
    }

    // All-digit ids get the field_ prefix: 42 gives field_42, while f42 stays f42. The empty
    // string has no non-digit character, so it gives field_.
    private String fixLogicFieldName(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) {
                return str;
            }
        }
        return "field_" + str;
    }

    private void handleEventGroup(Map<String, Object> componentConfig, Map<String, Object> dataset, List<Map<String, String>> queryFields, String eventGroupKey, List<Map<String, Object>> existFields) {
        // Reads a list of event lists under the given key and sends each event through
        // handleEvent. A missing key does nothing.
        List<List<Map<String, Object>>> eventGroup = null;
        try {
            //从组件配置中获取事件组
            eventGroup = (List<List<Map<String, Object>>>) componentConfig.get(eventGroupKey);
        } catch (Exception e) {
            logger.error("err", e);
        }
        if (eventGroup != null) {
            for (List<Map<String, Object>> eventMapList : eventGroup) {
                for (Map<String, Object> eventMap : eventMapList) {
                    handleEvent(eventMap, dataset, queryFields, existFields);
                }
            }
        }
    }

    private void handleEvent(Map<String, Object> eventMap, Map<String, Object> dataset, List<Map<String, String>> queryFields, List<Map<String, Object>> existFields) {
        // Recurses into nested events first, then adds fields by event type. NewPage uses its
        // link, RefreshComp its dynamic condition fields, IF and ELSEIF their rule conditions,
        // EsbFlow its table field options, and the two session types any {dataset.field}
        // references in their texts. Other types add nothing.
        List<Map<String, Object>> events = null;
        try {
            //获取子事件
            events = (List<Map<String, Object>>) eventMap.get("events");
        } catch (Exception e) {
            logger.error("err", e);
        }
        //递归
        if (events != null && events.size() != 0) {
            for (Map<String, Object> event : events) {
                handleEvent(event, dataset, queryFields, existFields);
            }
        }
        //提取字段
        String type = Util.null2String(eventMap.get("type"));
        if ("NewPage".equals(type)) {
            Map<String, Object> linkInfo = null;
            try {
                //拿到URL信息
                linkInfo = (Map<String, Object>) eventMap.get("linkInfo");
            } catch (Exception hutool) {
                logger.error("err", hutool);
            }
            if (linkInfo != null) {
                addQueryField(linkInfo, dataset, queryFields, existFields);
            }
        } else if ("RefreshComp".equals(type)) {
            // 获取刷新数据配置
            if (eventMap.get("refreshInfo") instanceof Map) {
                Object refreshInfo = eventMap.get("refreshInfo");
                if (refreshInfo instanceof Map) {
                    // 获取条件集
                    Object conditionSet = ((Map<String, Object>) refreshInfo).get("conditionSet");
                    if (conditionSet instanceof Map) {
                        // 获取条件集合
                        Object datas = ((Map<String, Object>) conditionSet).get("datas");
                        if (datas instanceof List) {
                            for (Map<String, Object> data : (List<Map<String, Object>>) datas) {
                                Object conditions = data.get("conditions");
                                if (conditions instanceof Map) {
                                    Object value = ((Map<String, Object>) conditions).get("value");
                                    if (value instanceof Map) {
                                        Object dynamicField = ((Map<String, Object>) value).get("dynamicField");
                                        if (dynamicField instanceof Map) {
                                            Object field = ((Map<String, Object>) dynamicField).get("field");
                                            if (field instanceof Map) {
                                                // 将field数据加入到queryFields
                                                Map<String, String> queryFieldAdd = getQueryField((Map<String, Object>) field, false);
                                                List<String> fieldIds = queryFields.stream().map(queryField -> Util.null2String(queryField.get("fieldId"))).collect(Collectors.toList());
                                                if (!fieldIds.contains(queryFieldAdd.get("fieldId"))) {
                                                    queryFields.add(queryFieldAdd);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (ActionType.IF.name().equals(type) || ActionType.ELSEIF.name().equals(type)) {
            if (eventMap.get("conditionData") instanceof Map) {
                Map<String, Object> conditionData = (Map<String, Object>) eventMap.get("conditionData");
                String conditionType = Util.null2String(conditionData.get("conditionType"));
                if ("Rule".equals(conditionType) && conditionData.get("conditions") instanceof Map) {
                    Map<String, Object> conditions = (Map<String, Object>) conditionData.get("conditions");
                    handleEvent4Filter(conditions, queryFields);
                }
            }
        } else if ("EsbFlow".equals(type)) {
            // Field options sit under esbFlow.params.tableList[].extFieldDatas, each with an
            // otherParam field map. Duplicates are checked only against the fields queried before
            // this event.
            List<Map<Object, Object>> tableList = MapUtils.getListMapObject(MapUtils.getMap(MapUtils.getMapObject(eventMap, "esbFlow"), "params"), "tableList");
            // 已存在的查询字段不再重复添加
            List<String> fieldIds = queryFields.stream().map(queryField -> Util.null2String(queryField.get("fieldId"))).collect(Collectors.toList());
            if (tableList != null) {
                tableList.forEach(table -> {
                    if (table instanceof Map && ((Map<?, ?>) table).get("extFieldDatas") instanceof Map) {
                        Object extFieldDatas = ((Map<?, ?>) table).get("extFieldDatas");
                        if (extFieldDatas instanceof Map) {
                            ((Map<?, ?>) extFieldDatas).values().stream().forEach(fieldOpsts -> {
                                if (fieldOpsts instanceof Map && MapUtils.isNotEmpty((Map<?, ?>) fieldOpsts)) {
                                    Map<String, String> queryFieldAdd = getQueryField((Map<String, Object>) ((Map<?, ?>) fieldOpsts).get("otherParam"), false);
                                    if (queryFieldAdd != null && !fieldIds.contains(queryFieldAdd.get("fieldId"))) {
                                        queryFields.add(queryFieldAdd);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else if ("OpenWeComSession".equals(type)) {
            Map<String, Object> openWeComSession = MapUtils.getMapObject(eventMap, "openWeComSession");
            if (Util.isEmpty(openWeComSession)) {
                return;
            }
            // The input, output and user id texts are joined and scanned for {dataset.field}
            // placeholders.
            String chatidInput = Util.null2String(openWeComSession.get("chatidInput"));
            String chatidOutput = Util.null2String(openWeComSession.get("chatidOutput"));
            String userids = Util.null2String(openWeComSession.get("userids"));
            matchContentField(dataset, queryFields, existFields, chatidInput + chatidOutput + userids);
        } else if ("ShareToWeComSession".equals(type)) {
            Map<String, Object> openWeComSession = MapUtils.getMapObject(eventMap, "shareToWeComSession");
            String title = Util.null2String(openWeComSession.get("title"));
            String desc = Util.null2String(openWeComSession.get("desc"));
            String cover = Util.null2String(openWeComSession.get("cover"));
            String url = Util.null2String(openWeComSession.get("url"));
            String wxExternalUserId = Util.null2String(openWeComSession.get("wxExternalUserId"));
            // The share texts are joined the same way and scanned for placeholders.
            String allContainsString = title + desc + cover + wxExternalUserId + url;
            matchContentField(dataset, queryFields, existFields, allContainsString);
        }

    }

    /**
     * 匹配 {数据集id.字段id} 形式的字段引用
     */
    private void matchContentField(Map<String, Object> dataset, List<Map<String, String>> queryFields, List<Map<String, Object>> existFields, String allContainsString) {
        // Captures {id.field} or {"id.field"} placeholders. The content must split on dots into
        // exactly two parts, and the first part must equal the dataset id. Example: with dataset
        // id ds1, {ds1.f9} yields f9, while {ds2.f9} and {a.b.c} are ignored.
        String regex = "\\{\"?([^\"{}]+)\"?\\}";
        Pattern parttern = Pattern.compile(regex);
        Matcher matcher = parttern.matcher(allContainsString);
        Set<String> fieldIdSet = new HashSet<>();
        while (matcher.find()) {
            String group = matcher.group(1);
            if (Util.isNotEmpty(group)) {
                String[] datasetIdFieldId = group.split("\\.");
                if (datasetIdFieldId.length != 2) {
                    continue;
                }
                String objId = datasetIdFieldId[0];
                String fieldId = datasetIdFieldId[1];
                if (dataset.get("id").equals(objId)) {
                    if (Util.isNotEmpty(fieldId)) {
                        fieldIdSet.add(fieldId);
                    }
                }
            }
        }
        // Matched ids are added from top-level dataset fields only, and only when no query field
        // has that fieldId yet.
        Set<String> fieldIds = queryFields.stream().map(queryField -> Util.null2String(queryField.get("fieldId"))).collect(Collectors.toSet());
        for (Map<String, Object> existField : existFields) {
            String id = Util.null2String(existField.get("id"));
            if (fieldIdSet.contains(id)) {
                if (!fieldIds.contains(id)) {
                    queryFields.add(getQueryField(existField, false));
                }
            }
        }
    }

    // Walks a rule tree. Nodes with datas or isParent true are descended; leaves carrying a
    // formInfo map add their field unless an equal four-entry map is already present.
    private void handleEvent4Filter(Map<String, Object> filter, List<Map<String, String>> queryFields) {
        if (Util.isEmpty(filter)) {
            return;
        }
        if (filter.containsKey("datas") || "true".equals(Util.null2String(filter.get("isParent")))) {
            List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filter.get("datas")).orElse(new ArrayList<>());
            for (Map<String, Object> data : datas) {
                handleEvent4Filter(data, queryFields);
            }
        } else {
            if (filter.get("formInfo") instanceof Map) {
                Map<String, String> queryField = new HashMap<>();
                queryField.put("objId", Util.null2String(filter.get("objId")));
                queryField.put("fieldId", Util.null2String(filter.get("id")));
                queryField.put("fieldName", Util.null2String(filter.get("fieldName")));
                queryField.put("fieldType", Util.null2String(filter.get("fieldType")));
                if (!queryFields.contains(queryField)) {
                    queryFields.add(queryField);
                }
            }
        }
    }

    // Maps each order's objId, name, orderType, type and shortKey onto objId, fieldName,
    // orderType, fieldType and fieldAlias. Null or empty input gives an empty list.
    private List<Map<String, String>> getOrderFields(List<Map<String, Object>> orders) {
        List<Map<String, String>> orderFields = new ArrayList<>();
        if (orders == null || orders.size() == 0) {
            return orderFields;
        }
        if (orders != null && orders.size() > 0) {
            for (Map<String, Object> order : orders) {
                Map<String, String> orderField = new HashMap<>();
                orderField.put("objId", Util.null2String(order.get("objId")));
                orderField.put("fieldName", Util.null2String(order.get("name")));
                orderField.put("orderType", Util.null2String(order.get("orderType")));
                orderField.put("fieldType", Util.null2String(order.get("type")));
                orderField.put("fieldAlias", Util.null2String(order.get("shortKey")));
                orderFields.add(orderField);
            }
        }
        return orderFields;
    }

    // Null input gives null, which callers use to skip a field. mapOnly stops after the basic keys
    // and leaves mainField unset. Otherwise an explicit mainField wins; without one, it is derived
    // from isDetailField: {isDetailField true} gives false, {mainField false} gives false, and {}
    // gives true.
    private Map<String, String> getQueryField(Map<String, Object> field, boolean mapOnly) {
        if (field == null) {
            return null;
        }
        String compType = Util.null2String(field.get("compType"));
        Map<String, Object> fieldConfig = Optional.ofNullable((Map<String, Object>) field.get("config")).orElse(Collections.emptyMap());
        Map<String, String> queryField = new HashMap<>();
        queryField.put("objId", Util.null2String(field.get("objId")));
        queryField.put("fieldId", Util.null2String(field.get("id")));
        queryField.put("fieldName", Util.null2String(field.get("name")));
        queryField.put("fieldType", Util.null2String(field.get("type")));
        queryField.put("orderType", Util.null2String(field.get("orderType")));
        queryField.put("decimalLength", Util.null2String(field.get("decimalLength")));
        queryField.put("compType", compType);
        // Ebuilder components also carry relatedAppId, taken from config.appId.
        if ("Ebuilder".equals(compType)) {
            queryField.put("relatedAppId", Util.null2String(fieldConfig.get("appId")));
        }
        if (mapOnly) {
            return queryField;
        }
        Boolean mainField = Util.isEmpty(field.get("mainField")) ? !"true".equals(Util.null2String(field.get("isDetailField"))) : "true".equals(Util.null2String(field.get("mainField")));
        queryField.put("isTransAvatar", Util.null2String(field.get("isTransAvatar")));
        queryField.put("mainPrimaryKey", Util.null2String(field.get("mainPrimaryKey")));
        queryField.put("mainField", Util.null2String(mainField));
        return queryField;
    }

    // Walks a filter tree and collects each leaf's conditions.value.dynamicField.field map,
    // skipping equal duplicates. A node of unexpected shape raises an error that is logged, and
    // the walk stops at that node.
    private void fillSubListFilter(List<Map<String, Object>> subListFields, Map<String, Object> filter) {
        if (Util.isEmpty(filter)) {
            return;
        }
        try {
            if (filter.containsKey("datas") || "true".equals(Util.null2String(filter.get("isParent")))) {
                List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filter.get("datas")).orElse(new ArrayList<>());
                for (Map<String, Object> data : datas) {
                    fillSubListFilter(subListFields, data);
                }
            } else {
                Map<String, Object> conditions = Optional.ofNullable((Map<String, Object>) filter.get("conditions")).orElse(new HashMap<>(1));
                Map<String, Object> value = Optional.ofNullable((Map<String, Object>) conditions.get("value")).orElse(new HashMap<>(1));
                Map<String, Object> dynamicField = Optional.ofNullable((Map<String, Object>) value.get("dynamicField")).orElse(new HashMap<>(1));
                Map<String, Object> field = Optional.ofNullable((Map<String, Object>) dynamicField.get("field")).orElse(new HashMap<>(1));
                if (Util.isNotEmpty(field)) {
                    if (!subListFields.contains(field)) {
                        subListFields.add(field);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("err", e);
        }
    }

    // Builds a statistics query from the current params with button, permission, config, page,
    // condition and data-group filters and no ordering. The returned fields list is appended to
    // statDatas. A null reply throws the same localized error as the row query.
    private void fillStatDatas(List<Map<String, Object>> statDatas, JSONObject params, SourceType sourceType, ConditionTreeDto buttonTreeDto, String permissionType, Map<String, Object> componentConfig, Map<String, Object> pageFilterMap, Map<String, Object> conditionFilter, Map<String, Object> dataset, ListParamsDto listParamsDto) {
        QueryDto queryDto = DwQueryBuilder.build4DataList(params, sourceType == SourceType.FORM);
        addButtonDto(queryDto, buttonTreeDto);
        queryDto.setPermissionType(permissionType);
        QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, componentConfig.get("filter"), MapUtils.getObject(pageFilterMap, "filter"), conditionFilter, getDataGroupFilter(dataset));
        queryDto.setOrderFields(new ArrayList<>());
        addDsQueryCustomParams(listParamsDto.getDsQueryCustomParams(), queryDto);
        Map<String, Object> statResult = dataSetService.getStatDatas(sourceType, queryDto);
        if (statResult == null) {
            throw new BusinessException(SystemEnv.getHtmlLabelName(127941L, "数据源接口请求异常"));
        }
        statDatas.addAll((Collection<? extends Map<String, Object>>) Optional.ofNullable((List<Map<String, Object>>) statResult.get("fields")).orElse(new ArrayList<>()));
    }

    // Creates the dynamic and custom parameter holders when absent and merges the button
    // parameters into the custom map, overwriting keys that are already there.
    private void addButtonParams(Map<String, Object> buttonParams, QueryDto queryDto) {
        // 通过customParams传递按钮参数
        DynamicParamDto dynamicParams = queryDto.getDynamicParams();
        if (java.util.Objects.isNull(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
        }
        Map<String, Object> customParam = java.util.Objects.isNull(dynamicParams.getCustomParams()) ? new HashMap<>() : dynamicParams.getCustomParams();
        customParam.putAll(buttonParams);
        dynamicParams.setCustomParams(customParam);
        queryDto.setDynamicParams(dynamicParams);
    }

    // Parses the custom-parameter JSON and stores it under dsQueryCustomParams in the custom map.
    // An empty value changes nothing.
    private void addDsQueryCustomParams(String dsQueryCustomParams, QueryDto queryDto) {
        // 自定义参数
        if (Util.isEmpty(dsQueryCustomParams)) {
            return;
        }
        DynamicParamDto dynamicParams = queryDto.getDynamicParams();
        if (java.util.Objects.isNull(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
        }
        Map<String, Object> customParam = java.util.Objects.isNull(dynamicParams.getCustomParams()) ? new HashMap<>() : dynamicParams.getCustomParams();
        customParam.put("dsQueryCustomParams", JSONUtil.parse(dsQueryCustomParams, new TypeReference<Map<String, Object>>() {
        }));
        dynamicParams.setCustomParams(customParam);
        queryDto.setDynamicParams(dynamicParams);
    }

    // Applies only to logic sources with one specific groupId. Each top-level condition and its
    // descendants are rewritten.
    private void handleSwitchCondition(SourceType sourceType, String groupId, QueryDto queryDto) {
        if (SourceType.LOGIC == sourceType && "weaver-ebuilder-form-service".equals(groupId)) {
            ConditionTreeDto conditionTreeDto = queryDto.getConditionTrees();
            if (conditionTreeDto == null || CollectionUtils.isEmpty(conditionTreeDto.getConditionList())) {
                return;
            }
            List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
            for (ConditionTreeDto treeDto : conditionList) {
                handleSwitchConditionData(treeDto);
            }
        }
    }

    // Rewrites Switch conditions. eq 0 or neq 1 becomes a parent with relationship "0" over the
    // original condition and an isNull copy, and neq 0 becomes eq 1. Example: Switch eq 0 turns
    // into a parent of [eq 0, isNull]. Other condition types are left as they are.
    private static void handleSwitchConditionData(ConditionTreeDto conditionTreeDto) {
        boolean isParent = conditionTreeDto.getIsParent();
        if (isParent) {
            List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
            for (ConditionTreeDto treeDto : conditionList) {
                handleSwitchConditionData(treeDto);
            }
        } else {
            String conditionType = conditionTreeDto.getConditionType();
            String compareType = conditionTreeDto.getCompareType();
            String conditionValue = conditionTreeDto.getConditionValue();
            //主要处理开关的历史数据类型
            if (com.zalmevel.ebuilder.form.common.utils.Util.equalsIgnoreCase(conditionType, "Switch")) {
                if ((compareType.equals("eq") && conditionValue.equals("0")) || (compareType.equals("neq") && conditionValue.equals("1"))) {
                    List<ConditionTreeDto> conditionTreeDtoList = new ArrayList<>(2);
                    ConditionTreeDto oldCondition = BeanUtil.copyProperties(conditionTreeDto, ConditionTreeDto.class);
                    ConditionTreeDto orCondition = BeanUtil.copyProperties(conditionTreeDto, ConditionTreeDto.class);
                    orCondition.setCompareType("isNull");
                    orCondition.setConditionValue("");
                    conditionTreeDtoList.add(oldCondition);
                    conditionTreeDtoList.add(orCondition);
                    conditionTreeDto.setConditionList(conditionTreeDtoList);
                    conditionTreeDto.setRelationship("0");
                    conditionTreeDto.setIsParent(true);
                }
                if (compareType.equals("neq") && conditionValue.equals("0")) {
                    conditionTreeDto.setCompareType("eq");
                    conditionTreeDto.setConditionValue("1");
                }
            }
        }
    }

    // Walks a rule tree. isParent true with a datas list recurses, and isParent false adds the
    // leaf's field as given, with no duplicate check. Nodes with any other isParent value are
    // ignored, and errors are logged.
    private void addQueryFieldsFromRuleConditionAdvance(List<Map<String, String>> queryFields, Map<String, Object> ruleConditionAdvance) {
        try {
            if (Util.isEmpty(ruleConditionAdvance)) {
                return;
            }
            if ("true".equals(Util.null2String(ruleConditionAdvance.get("isParent"))) && ruleConditionAdvance.get("datas") instanceof List) {
                for (Map<String, Object> data : (List<Map<String, Object>>) ruleConditionAdvance.get("datas")) {
                    addQueryFieldsFromRuleConditionAdvance(queryFields, data);
                }
            } else if ("false".equals(Util.null2String(ruleConditionAdvance.get("isParent")))) {
                Map<String, String> queryField = new HashMap<>();
                queryField.put("objId", Util.null2String(ruleConditionAdvance.get("objId")));
                queryField.put("fieldId", Util.null2String(ruleConditionAdvance.get("id")));
                queryField.put("fieldName", Util.null2String(ruleConditionAdvance.get("fieldName")));
                queryField.put("fieldType", Util.null2String(ruleConditionAdvance.get("fieldType")));
                queryField.put("decimalLength", Util.null2String(ruleConditionAdvance.get("decimalLength")));
                queryField.put("compType", Util.null2String(ruleConditionAdvance.get("compType")));
                queryField.put("mainPrimaryKey", Util.null2String(ruleConditionAdvance.get("mainPrimaryKey")));
                queryField.put("mainField", Util.null2String(ruleConditionAdvance.get("isDetailField")));
                queryFields.add(queryField);
            }
        } catch (Exception e) {
            logger.error("addQueryFieldsFromRuleConditionAdvance error", e);
        }
    }

    /**
     * 检查queryDto最终查询对象中的字段是否存在于数据源字段中，移除不存在的字段
     */
    private void checkFinalQueryDto(QueryDto finalQueryDto, List<Map<String, Object>> existFields) {
        // 字段id和字段名称都参与匹配
        Set<String> existFieldIds = new HashSet<>();
        // Final pruning of the built QueryDto, matching each fieldId in lower case against dataset
        // ids and names. Unknown group, group-statistics and query fields are removed. Order
        // fields are removed only when they belong to this table, and conditions are pruned
        // recursively.
        String objId = finalQueryDto.getTableId();
        fillExistFieldIds(existFields, existFieldIds);
        // 检查 分组字段是否存在
        Optional.ofNullable(finalQueryDto.getGroupFields()).orElse(Collections.emptyList()).removeIf(g -> !existFieldIds.contains(StringUtil.vString(g.getFieldId()).toLowerCase()));
        // 检查 分组统计字段是否存在
        Optional.ofNullable(finalQueryDto.getGroupStatFields()).orElse(Collections.emptyList()).removeIf(g -> !existFieldIds.contains(StringUtil.vString(g.getFieldId()).toLowerCase()));
        // 检查 查询字段中的字段名是否存在
        Optional.ofNullable(finalQueryDto.getQueryFields()).orElse(Collections.emptyList()).removeIf(g -> !existFieldIds.contains(StringUtil.vString(g.getFieldId()).toLowerCase()));
        // 检查 排序条件中的字段名是否存在  过滤排序中非本表字段的
        Optional.ofNullable(finalQueryDto.getOrderFields()).orElse(Collections.emptyList()).removeIf(g -> objId.equals(g.getObjId()) && !existFieldIds.contains(StringUtil.vString(g.getFieldId()).toLowerCase()));
        // 检查 筛选条件中的字段名是否存在
        removeNoExistConditionTree(finalQueryDto.getConditionTrees(), existFieldIds);
    }

    // A leaf stays when its conditionId or fieldValue names a dataset field, and a child parent
    // left empty is removed too. Example: root [leaf f1, parent [leaf gone]] with only f1 known
    // becomes root [leaf f1]. The root itself is kept even when emptied.
    private void removeNoExistConditionTree(ConditionTreeDto conditionTrees, Set<String> existFieldIds) {
        if (BooleanUtils.isTrue(conditionTrees.getIsParent())){
            List<ConditionTreeDto> conditionList = conditionTrees.getConditionList();
            if (Util.isNotEmpty(conditionList)){
                Iterator<ConditionTreeDto> iterator = conditionList.iterator();
                while (iterator.hasNext()){
                    ConditionTreeDto next = iterator.next();
                    if (BooleanUtils.isNotTrue(next.getIsParent())){
                        // 检查conditionId 或者 fieldValue是否存在于existFieldIds 中 任一存在都不删除
                        if (!existFieldIds.contains(StringUtil.vString(next.getConditionId()).toLowerCase()) && !existFieldIds.contains(StringUtil.vString(next.getFieldValue()).toLowerCase())){
                            iterator.remove();
                        }
                    }else{
                        removeNoExistConditionTree(next, existFieldIds);
                        if (CollectionUtils.isEmpty(next.getConditionList())){
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }


}
