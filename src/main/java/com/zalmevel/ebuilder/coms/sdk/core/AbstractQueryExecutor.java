/*
 * Runs one component's data query from start to end. A constructor loads the component's config,
 * either from stored page data (locally or over RPC) or from preview JSON, parses it into the
 * config class chosen for the component's plugin package, and creates the request params.
 * execute() then builds the shared QueryDto only once, running plugin advice lists in order for
 * fields, grouping, ordering and filters. It fetches through the subclass's doFetch or doCount and
 * passes the result through the data-fetcher hooks. When extension fields from other datasets are
 * configured, the main rows are queried first, the extension datasets are queried in parallel
 * using values from those rows, and the results are left-joined in memory.
 */
package com.zalmevel.ebuilder.coms.sdk.core;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPlugin;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.PublishKitUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.util.concurrent.CompletableFutureFactory;
import com.zalmevel.ebuilder.coms.api.rest.ComponentRest;
import com.zalmevel.ebuilder.coms.sdk.core.advice.AdditionalFieldsAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.CollectConditionFilterAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.DataFetcherAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.DimensionFieldAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.MeasureFieldAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.OrderFieldAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.QueryFieldAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.RequestParamAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.advice.SqlFunctionFieldAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConverterChain;
import com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.DatabaseMocker;
import com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc.FieldCalculator;
import com.zalmevel.ebuilder.coms.sdk.core.config.PluginAdviceInitializer;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.ctx.TraceAble;
import com.zalmevel.ebuilder.coms.sdk.core.dto.HttpRequest;
import com.zalmevel.ebuilder.coms.sdk.core.dto.InitialParams;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource.JoinDataConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource.JoinDatasource;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource.JoinDatasourceCondition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.fields.FieldTypeDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.coms.sdk.core.enums.ComponentType;
import com.zalmevel.ebuilder.coms.sdk.core.enums.DataUsage;
import com.zalmevel.ebuilder.coms.sdk.core.exporter.Exportable;
import com.zalmevel.ebuilder.coms.sdk.core.field.converter.FieldConverterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.service.PluginService;
import com.zalmevel.ebuilder.coms.sdk.core.util.QueryDtoUtil;
import com.zalmevel.ebuilder.coms.sdk.core.util.ResultDataUtil;
import com.zalmevel.ebuilder.coms.sdk.core.util.filter.options.Options;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.SqlFunctionDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply doFetch and doCount and may override perfectConfig, initQueryDto and afterAll.
 * Each instance holds mutable query state (queryDto, queryFields, joinQueryDtos, requestParams,
 * config). That state is built at most once by prepareQueryParams, so one executor serves one
 * query.
 */
public abstract class AbstractQueryExecutor<RequestParam extends RequestParams, Config extends BaseConfig> implements Exportable {

    private static final Logger log = LoggerFactory.getLogger(AbstractQueryExecutor.class);
    /**
     * Every QueryDto built by initQueryDto0 carries this value as its callerServiceName.
     */
    protected static final String callerServiceName = "weaver-ebuilder-coms";
    /**
     * Taken from InitialParams in initExecutor. fillinConditionToQueryDto reads it through
     * BooleanUtils.isTrue, so a null value counts as false there.
     */
    private Boolean remoteInvocation;
    /**
     * Null until prepareQueryParams runs. setPageSize and setPageNo trigger that preparation
     * themselves so that they can write into it.
     */
    protected QueryDto queryDto;
    /**
     * Extension-field descriptors built by transToQueryDto. A non-empty list sends a data fetch
     * through doFetchWithJoinTable instead of plain doFetch.
     */
    protected List<JoinQueryDto> joinQueryDtos;
    protected ComponentType componentType;
    protected ComponentPluginPackage componentPluginPackage;
    protected SourceType sourceType;
    protected RequestParam requestParams;
    protected Config config;
    /**
     * Fields gathered from QueryFieldAdvice are appended to this list, so any fields set earlier
     * through setQueryFields stay at its front.
     */
    protected List<QueryField> queryFields;
    /**
     * Static, so every executor shares one instance once it has been resolved.
     */
    private static DataSetService dataSetService;
    /**
     * Null when performance tracing is off. It is always handed to NestedStopWatch's static
     * helpers rather than called directly, except in attachTraceInfo, which runs only when tracing
     * is on.
     */
    protected NestedStopWatch stopWatch;
    /**
     * Set on the first call to prepareQueryParams so that later calls (from execute, setPageSize
     * or setPageNo) keep the QueryDto already built.
     */
    private boolean preparedParams = false;
    private HttpRequest httpRequest;
    protected DataUsage dataUsage;
    protected InitialParams initialParams;
    protected Long pageId;
    protected String compId;

    /**
     * Resolves the DataSetServiceProxy bean from the Spring context on first use and keeps its
     * proxy in the static field. The class-level lock makes concurrent first callers wait while
     * one of them resolves it.
     */
    protected DataSetService getDataSetService() {

        if (dataSetService == null) {
            synchronized (AbstractQueryExecutor.class) {
                if (dataSetService == null) {
                    DataSetServiceProxy dataSetServiceProxy = EbuilderSpringUtils.getBean(DataSetServiceProxy.class);
                    dataSetService = dataSetServiceProxy.getProxy();
                }
            }
        }
        return dataSetService;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    /**
     * Always throws BusinessException. Construction must go through one of the InitialParams
     * constructors.
     */
    @Deprecated
    public AbstractQueryExecutor(Long pageId, ComponentType componentType, String compId) {
        throw new BusinessException("Please use another constructor.");
    }

    /**
     * Always throws BusinessException, like the other deprecated constructor.
     */
    @Deprecated
    public AbstractQueryExecutor(Long pageId, ComponentType componentType, Long refPackageId, String config) {
        throw new BusinessException("Please use another constructor.");
    }

    /**
     * Stored-component path: the config is looked up by pageId and compId. Plugin advice is
     * initialised first, and the stop watch is created before createConfig so that config loading
     * is timed too.
     */
    public AbstractQueryExecutor(Long pageId, ComponentType componentType, String compId, InitialParams initialParams) {
        PluginAdviceInitializer.init();
        this.pageId = pageId;
        this.compId = compId;
        this.stopWatch = isPerformanceTraceEnabled(initialParams) ? new NestedStopWatch() : null;
        this.config = createConfig(false, pageId, compId, componentType, null, null, initialParams);
        initExecutor(componentType, this.config, initialParams);
    }

    /**
     * Preview path: the config JSON and plugin package id come from the caller. compId is read
     * from the request parameter "compId", so initialParams and its HttpRequest must be non-null
     * before any validation runs.
     */
    public AbstractQueryExecutor(Long pageId, ComponentType componentType, Long refPackageId, String config, InitialParams initialParams) {
        PluginAdviceInitializer.init();
        this.pageId = pageId;
        this.compId = initialParams.getHttpRequest().getParameter("compId");
        this.stopWatch = isPerformanceTraceEnabled(initialParams) ? new NestedStopWatch() : null;
        this.config = createConfig(true, pageId, null, componentType, config, refPackageId, initialParams);
        initExecutor(componentType, this.config, initialParams);
    }

    /**
     * The componentType field is taken from the parsed config, while the factory that creates the
     * default request params receives the constructor's componentType argument. If InitialParams
     * already carries request params, they replace the factory-created object, and
     * initRequestParams will later return them untouched.
     */
    private void initExecutor(ComponentType componentType, Config config, InitialParams initialParams) {
        this.initialParams = initialParams;
        this.queryFields = new ArrayList<>();
        this.componentType = config.getType();
        this.requestParams = ComponentFactory.createRequestParams(componentType, componentPluginPackage);
        if (initialParams.getRequestParams() != null) {
            requestParams = (RequestParam) initialParams.getRequestParams();
        }
        // Creates a stop watch here only if none exists yet and tracing is requested, so one
        // created by a constructor is never replaced.
        if (this.stopWatch == null && isPerformanceTraceEnabled(initialParams)) {
            this.stopWatch = new NestedStopWatch();
        }
        // First value only. prepareQueryParams reads it again after perfectConfig, because the
        // dataset may change there.
        this.sourceType = config.getDataset().getType();
        this.joinQueryDtos = new ArrayList<>();
        dataUsage = initialParams.getDataUsage();
        remoteInvocation = initialParams.getRemoteInvocation();
        this.httpRequest = initialParams.getHttpRequest();
    }

    /**
     * True only when the request parameter "wev_performance_trace" converts to 1. Any exception,
     * such as one from a missing request, is caught and yields false, so tracing stays off.
     */
    private boolean isPerformanceTraceEnabled(InitialParams initialParams) {
        try {
            return Util.getIntValue(initialParams.getHttpRequest().getParameter("wev_performance_trace")) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Validates the inputs for the chosen path. For a stored component it fetches the
     * LayoutComponentEntity, whose config string and plugin package id replace the parameters. It
     * then resolves the enabled plugin package for the current tenant and parses the config JSON
     * into the subclass that ComponentFactory picks for the component type and package.
     */
    private Config createConfig(boolean isPreview, Long pageId, String compId, ComponentType componentType, String config, Long refPackageId,InitialParams initialParams) {
        boolean logDebugEnabled = log.isDebugEnabled();
        if (logDebugEnabled) {
            log.debug("AbstractQueryExecutor createConfig ---> boolean isPreview : {} , Long pageId : {}, String compId : {}, ComponentType componentType : {}, String config : {}, Long refPackageId : {}, InitialParams initialParams : {}", isPreview, pageId, compId, componentType, config, refPackageId, initialParams);
        }
        if (isPreview) {
            // Preview needs pageId, componentType, refPackageId and a non-empty config string. A
            // missing value raises BusinessException before any lookup.
            if (pageId == null || componentType == null || refPackageId == null || StringUtil.isEmpty(config)) {
                throw new BusinessException("pageId, config, componentType and refPackageId must not be null!");
            }
        } else {
            // Stored mode needs pageId, componentType and compId. The config and package id are
            // loaded below instead of being passed in.
            if (pageId == null || componentType == null || compId == null) {
                throw new BusinessException("pageId, componentType and compId must not be null!");
            }
        }
        String componentConfig = config;

        // 获取远程请求所需对应的参数
        String currentTenantKey = TenantContext.getCurrentTenantKey();
        Long userId = UserContext.getUserId();

        if (!isPreview) {
            LayoutComponentEntity componentEntity = null;
            // Unboxed in the if below, so it must be non-null for stored components.
            Boolean remoteInvocation = initialParams.getRemoteInvocation();
            if (remoteInvocation) {
                Long appid = initialParams.getAppid();
                NestedStopWatch.start(stopWatch, String.format("组件配置查询（rpc）：ComponentRest.getComponentEntity(%s,%s,%s,%s)", pageId, compId, userId, currentTenantKey));
                // The RPC bean is looked up per app id. A null appid goes through Util.null2String
                // before the lookup.
                final ComponentRest rpcBean = PublishKitUtil.getRpcBean(ComponentRest.class, Util.null2String(appid));
                WeaResult<LayoutComponentEntity> result = rpcBean.getComponentEntity(pageId, compId, userId, currentTenantKey);
                NestedStopWatch.stop(stopWatch);

                // A missing RPC result or payload fails here with a clear message instead of
                // failing later at componentEntity.getConfig().
                if (result == null || result.getData() == null) {
                    throw new NullPointerException("Rpc result LayoutComponentEntity is null.");
                }

                componentEntity = result.getData();
            } else {
                NestedStopWatch.start(stopWatch, "组件配置查询（本地）");
                // The local lookup receives the stop watch so that it can record its own nested
                // timings.
                componentEntity = ((BaseServiceImpl) EbuilderSpringUtils.getBeanByName(BaseServiceImpl.class.getTypeName())).getComponentEntity(pageId, compId, currentTenantKey, userId, true, stopWatch);
                NestedStopWatch.stop(stopWatch);
            }

            // For stored components, the entity's config JSON and plugin package id overwrite the
            // method parameters used below.
            componentConfig = componentEntity.getConfig();
            refPackageId = componentEntity.getRefPluginPackageId();
        }
        NestedStopWatch.start(stopWatch, "匹配插件包");
        this.componentPluginPackage = EbuilderSpringUtils.getBean(PluginService.class).getEnabledComponentPluginPackage(refPackageId, currentTenantKey);
        NestedStopWatch.stop(stopWatch);
        // resourcePackage is used only in the debug log. It falls back to "default" when the
        // package has no plugins.
        Optional<ComponentPlugin> first = this.componentPluginPackage.getPlugins().stream().findFirst();
        String resourcePackage;
        if (first.isPresent()) {
            resourcePackage = first.get().getResourcePackage();
        } else {
            resourcePackage = "default";
        }
        NestedStopWatch.start(stopWatch, "初始化Config");
        // The concrete config class depends on both the component type and the plugin package, so
        // two packages for the same type may parse the same JSON differently.
        final Class<?> targetSubClass = ComponentFactory.getTargetSubClass(componentType, BaseConfig.class, this.componentPluginPackage);
        if (logDebugEnabled) {
            log.debug("初始化组件config,组件类型:{},插件包id：{}，config包：{},匹配config类型:{}", componentType, refPackageId, resourcePackage, targetSubClass);
        }
        Config configObject = (Config) JSONUtil.parse(componentConfig, targetSubClass);
        NestedStopWatch.stop(stopWatch);
        // A dataset without an app id gets PublishKitUtil's default app id, which later flows into
        // the request params and the QueryDto.
        if (Util.isEmpty(configObject.getDataset().getAppId())) {
            configObject.getDataset().setAppId(PublishKitUtil.getDefaultAppId());
        }
        // Keeps the resolved plugin package in the dataset's ctx map under
        // "_componentPluginPackage", where code that has only the dataset can read it.
        configObject.getDataset().getCtx().put("_componentPluginPackage", componentPluginPackage);
        return configObject;
    }

    /**
     * Prepares the query (at most once per executor), fetches, runs the afterAll hook and attaches
     * trace data. onlyCount=true routes fetchData to doCount and the afterCount hooks. Any
     * exception is logged and rethrown unchanged.
     */
    public <R> R execute(boolean onlyCount) {
        try {
            prepareQueryParams(this.config);
            R resultData = fetchData(this.config, this.requestParams, this.queryDto, this.queryFields, onlyCount);

            NestedStopWatch.start(stopWatch, "afterAll");
            afterAll(resultData);
            NestedStopWatch.stop(stopWatch);
            // Runs after afterAll has stopped, so the trace includes the afterAll timing.
            attachTraceInfo(resultData);

            return resultData;
        } catch (Exception e) {
            log.error("Running Task Exception. caused by: ", e);
            throw e;
        }
    }

    /**
     * No-op hook called with the final result after every DataFetcherAdvice has run. Subclasses
     * may override it to post-process.
     */
    protected <R> void afterAll(R resultData) {

    }

    /**
     * When tracing is on and the result implements TraceAble, the stop watch statistics go under
     * the key "list". An existing Map trace gets that key added; any other trace value is replaced
     * by a new one-entry map. Results that are not TraceAble are left unchanged.
     */
    private <R> void attachTraceInfo(R resultData) {
        if (!isPerformanceTraceEnabled(this.initialParams)) {
            return;
        }
        if (resultData instanceof TraceAble) {
            TraceAble traceAble = (TraceAble) resultData;
            if (traceAble.getTrace() instanceof Map) {
                Map<String, Object> trace = (Map) traceAble.getTrace();
                trace.put("list", stopWatch.taskStatistical());
            } else {
                traceAble.setTrace(MapUtils.of("list", stopWatch.taskStatistical()));
            }
        }
    }

    /**
     * Shorthand for a full data fetch, execute(false).
     */
    public <R> R execute() {
        return execute(false);
    }

    /**
     * Builds requestParams, config, queryDto, queryFields and joinQueryDtos in a fixed order.
     * Request params feed perfectConfig, which feeds the QueryDto defaults, then fields, then
     * grouping, order, filters and join descriptors. Each later advice sees what earlier steps put
     * into queryDto.
     */
    protected void prepareQueryParams(Config config) {
        // The flag is set before any step runs, so the steps run at most once per executor, even
        // if one of them throws part way through.
        if (preparedParams) {
            return;
        } else {
            this.preparedParams = true;
        }
        NestedStopWatch.start(stopWatch, "初始化参数");
        RequestParam requestParams = initRequestParams();
        this.requestParams = requestParams;
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "修改config");
        // perfectConfig may return a different object. The local parameter is reassigned on the
        // next lines so that every later step uses the adjusted config.
        this.config = perfectConfig(config, this.requestParams);
        // The stop watch is stored in the dataset so that code receiving only the dataset can add
        // timings.
        this.config.getDataset().put("stopWatch", this.stopWatch);
        config = this.config;
        if (log.isDebugEnabled()) {
            log.debug("组件[{}]配置：{}", this.componentType, this.config);
        }
        // Read again because perfectConfig may have changed the dataset type, and the LOGIC check
        // below depends on it.
        this.sourceType = this.config.getDataset().getType();
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "初始化QueryDto");
        this.queryDto = initQueryDto0(requestParams, new QueryDto());
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "收集需要查询的字段");
        // Fields found by advice are appended to this.queryFields, so fields set earlier through
        // setQueryFields are kept and converted as well.
        List<QueryField> queryFields = findQueryFields(this.config, requestParams);
        this.queryFields.addAll(queryFields);
        // peek writes the dataset id into each field that lacks an objId; the change stays on the
        // QueryField objects in this.queryFields. distinct then drops fields that are equal by
        // QueryField.equals before conversion to DTOs.
        List<QueryFieldDto> queryFieldDtos = this.queryFields.stream().peek(f -> {
                    if (Util.isEmpty(f.getObjId())) {
                        f.setObjId(this.config.getDataset().getId());
                    }
                }).distinct()
                .map(QueryField::toQueryField).collect(Collectors.toList());

        NestedStopWatch.start(stopWatch, "添加系统字段");
        // Additional-field advice sees only the newly found fields in the local list, not ones set
        // earlier through setQueryFields.
        List<QueryFieldDto> additionFields = additionalAdvice(config, requestParams, queryFields);
        queryFieldDtos.addAll(additionFields);
        NestedStopWatch.stop(stopWatch);

        // If neither advice nor setQueryFields produced any field, the query falls back to every
        // field of the dataset, so an empty selection means "all columns".
        if (queryFieldDtos.size() == 0) {

            queryFieldDtos = this.allFields(this.config);
        }
        queryDto.getQueryFields().addAll(queryFieldDtos);
        // Copies mainField and mainPrimaryKey from the dataset's field definition onto each DTO
        // matched by fieldId, and copies objId only when the definition has a non-empty one. DTOs
        // whose fieldId is not in the dataset keep their values.
        for (QueryFieldDto queryField : this.queryDto.getQueryFields()) {
            Map<String, QueryField> queryFieldMap = config.getDataset().allQueryFieldsMap(config.getDataset());
            QueryField f = queryFieldMap.get(queryField.getFieldId());
            if (f != null) {
                queryField.setMainField(BooleanUtils.isTrue(f.getMainField()));
                if (Util.isNotEmpty(f.getObjId())) {
                    queryField.setObjId(f.getObjId());
                }
                queryField.setMainPrimaryKey(BooleanUtils.isTrue(f.getMainPrimaryKey()));
            }
        }
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "收集分组统计字段");
        List<GroupFieldsDto> dimensionFields = findDimensionFields(this.config, requestParams);
        queryDto.setGroupFields(dimensionFields);
        List<GroupStatFieldDto> measureFields = findMeasureFields(this.config, requestParams);
        queryDto.setGroupStatFields(measureFields);
        queryDto.setSqlFunctionList(findSqlFunctions(this.config, requestParams));
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "处理分组聚合参数");
        // Any dimension, measure or SQL function switches the query to aggregate form by clearing
        // the plain query fields. For example, one dimension with no measures still leaves
        // queryFields empty.
        if (Util.isNotEmpty(dimensionFields) || Util.isNotEmpty(measureFields) || Util.isNotEmpty(queryDto.getSqlFunctionList())) {
            queryDto.setQueryFields(new ArrayList<>());
        }
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "收集排序字段");
        // Order advice also receives the measure fields, so ordering can refer to aggregates.
        // Results are appended to queryDto's order list.
        findOrderFields(this.config, requestParams, this.queryFields, measureFields);
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "收集过滤条件");
        FilterParamsDto conditionFilter = findConditionFilter(this.config, requestParams);
        NestedStopWatch.stop(stopWatch);
        NestedStopWatch.start(stopWatch, "过滤条件转换为ConditionTreeDto");
        fillinConditionToQueryDto(conditionFilter, queryDto);
        // The tree is non-null after the base fillinConditionToQueryDto. This covers overrides
        // that leave it null for LOGIC sources.
        if (queryDto.getConditionTrees() == null && this.sourceType == SourceType.LOGIC) {
            queryDto.setConditionTrees(new ConditionTreeDto());
        }
        NestedStopWatch.stop(stopWatch);
        // Copied only when non-empty. Otherwise the defaults from initQueryDto0 stay, such as the
        // empty permission list.
        if (Util.isNotEmpty(this.config.getDataset().getEbuilderDataConfig())) {
            queryDto.setEbuilderDataConfig(config.getDataset().getEbuilderDataConfig());
        }
        if (Util.isNotEmpty(this.config.getDataset().getDataPermissions())) {
            queryDto.setDataPermissions(this.config.getDataset().getDataPermissions());
        }
        NestedStopWatch.start(stopWatch, "收集扩展字段信息");
        // Runs last because transToQueryDto filters the extension configs against
        // this.queryFields, which is complete only at this point.
        List<JoinQueryDto> joinTableQueryDto = findJoinTableQueryDto(config);
        joinQueryDtos.addAll(joinTableQueryDto);
        NestedStopWatch.stop(stopWatch);
        if (log.isDebugEnabled()) {
            log.debug("queryDto:{}", JSONUtil.stringify(queryDto));
        }
    }

    /**
     * Calls each AdditionalFieldsAdvice in the factory's order and concatenates the lists they
     * return; null returns are skipped. Advice may also change queryDto directly, since it
     * receives that object.
     */
    private List<QueryFieldDto> additionalAdvice(Config config, RequestParam requestParams,
                                                 List<QueryField> queryFields) {
        List<AdditionalFieldsAdvice<Config, RequestParam>> orderedAdviceList = ComponentFactory
                .getOrderedAdviceList(this.componentType, AdditionalFieldsAdvice.class, componentPluginPackage);
        List<QueryFieldDto> additionFields = new ArrayList<>();
        for (AdditionalFieldsAdvice<Config, RequestParam> o : orderedAdviceList) {
            List<QueryFieldDto> appendQueryFields = o.advice(config, requestParams, queryFields, queryDto);
            if (appendQueryFields != null) {
                additionFields.addAll(appendQueryFields);
            }
        }
        return additionFields;
    }

    /**
     * Request params supplied through InitialParams are returned as they are, with no context
     * values and no advice. Otherwise the current user, tenant, app id and the pageId, compId and
     * pluginPack request parameters are filled in, and each RequestParamAdvice may then adjust
     * them in order.
     */
    protected RequestParam initRequestParams() {
        if (initialParams.getRequestParams() != null) {
            return requestParams;
        }
        Long pageId = Util.getLongValue(this.httpRequest.getParameter("pageId"));
        String compId = this.httpRequest.getParameter("compId");
        String pluginPack = this.httpRequest.getParameter("pluginPack");
        this.requestParams.setEmployeeId(UserContext.getUserId());
        this.requestParams.setTenantKey(TenantContext.getCurrentTenantKey());
        this.requestParams.setPageId(pageId);
        this.requestParams.setCompId(compId);
        this.requestParams.setPluginPack(pluginPack);
        this.requestParams.setAppId(config.getDataset().getAppId());
        List<RequestParamAdvice<RequestParam>> initPluginServiceImplList = ComponentFactory
                .getOrderedAdviceList(this.componentType, RequestParamAdvice.class, componentPluginPackage);
        for (RequestParamAdvice<RequestParam> requestParamAdvice : initPluginServiceImplList) {
            requestParamAdvice.advice(this.httpRequest, this.requestParams);
        }
        return this.requestParams;
    }

    /**
     * Default hook returns the config unchanged. Overrides may return a new object, which
     * prepareQueryParams adopts.
     */
    protected Config perfectConfig(Config config, RequestParam requestParams) {
        return config;
    }

    /**
     * Fills a fresh QueryDto with defaults: every list empty, no count, sub-page 1 of size 1,
     * table, group and app ids from the dataset, caller and component identity. It then hands the
     * DTO to the initQueryDto hook. Each call generates a new linkRedisKey from IdGenerator.
     */
    private QueryDto initQueryDto0(RequestParam requestParams, QueryDto queryDto) {
        Dataset dataset = this.config.getDataset();
        String mainId = Util.null2String(dataset.getId());
        String groupId = Util.null2String(dataset.getGroupId());
        String appId = dataset.getAppId();
        queryDto.setTableId(mainId);
        queryDto.setGroupId(groupId);
        DynamicParamDto dynamicParamDto = new DynamicParamDto();
        Map<String, Object> customParams = new HashMap<>();
        // customParams always contains isDesensitized=true. queryDataUsage is added only when
        // dataUsage is set, and containStagingData only for the group id checked below.
        if (dataUsage != null) {
            customParams.put("queryDataUsage", dataUsage.name());
        }
        // 如果主数据源是表单数据源，需要加入是否查询暂存数据
        if ("weaver-ebuilder-form-service".equals(queryDto.getGroupId())) {
            customParams.put("containStagingData", 1);
        }
        customParams.put("isDesensitized", true);
        dynamicParamDto.setCustomParams(customParams);
        queryDto.setDynamicParams(dynamicParamDto);
        queryDto.setQueryCount(false);
        queryDto.setGroupConditionDtoPost(new ConditionTreeDto());
        queryDto.setConditions(new ArrayList<>());
        queryDto.setGroupFields(new ArrayList<>());
        queryDto.setGroupStatFields(new ArrayList<>());
        queryDto.setOrderFields(new ArrayList<>());
        queryDto.setStatFields(new ArrayList<>());
        queryDto.setDataPermissions(new ArrayList<>());
        queryDto.setSubPageNo(1);
        queryDto.setSubPageSize(1);
        queryDto.setSqlFunctionList(new ArrayList<>());
        queryDto.setQueryFields(new ArrayList<>());
        queryDto.setAppId(appId);
        queryDto.setCallerServiceName(callerServiceName);
        queryDto.setCompId(requestParams.getCompId());
        queryDto.setCompName(config.getName());
        queryDto.setLinkRedisKey(String.valueOf(IdGenerator.generate()));
        return initQueryDto(requestParams, queryDto);
    }

    /**
     * Default hook returns the DTO unchanged. Overrides can change the defaults before any field
     * or filter advice runs.
     */
    protected QueryDto initQueryDto(RequestParam requestParams, QueryDto queryDto) {
        return queryDto;
    }

    @SuppressWarnings("unchecked")
    protected List<QueryField> findQueryFields(Config config, RequestParam requestParams) {
        List<QueryField> queryFields = new ArrayList<>();
        List<QueryFieldAdvice<Config, RequestParam>> findQueryFieldsImplSet = ComponentFactory
                .getOrderedAdviceList(this.componentType, QueryFieldAdvice.class, componentPluginPackage);
        for (QueryFieldAdvice<Config, RequestParam> findQueryFieldsImpl : findQueryFieldsImplSet) {
            if (findQueryFieldsImpl == null) {
                continue;
            }
            List<QueryField> list = findQueryFieldsImpl.advice(config, requestParams, queryDto);
            if (list != null) {
                list.removeIf(a -> BooleanUtils.isTrue(a.getFrontField()) || "-1".equals(a.getId()) && "custom_text".equals(a.getName())
                        // 去掉前端多加的一些查询字段
                        || "-3".equals(a.getId()) && "order_sort".equals(a.getName()) || "-99".equals(a.getId()) && "operate_button".equals(a.getName()));
                queryFields.addAll(list);
            }
        }
        return queryFields;
    }

    /**
     * 获取数据集所有字段
     */
    protected List<QueryFieldDto> allFields(Config config) {
        Dataset dataset = config.getDataset();
        List<QueryField> queryFieldList = dataset.allQueryFields(dataset);
        return queryFieldList.stream().map(QueryField::toQueryField).collect(Collectors.toList());
    }

    /**
     * Concatenates group fields from each DimensionFieldAdvice in order. A null statChildren is
     * set to false, so downstream code always sees a Boolean value.
     */
    protected List<GroupFieldsDto> findDimensionFields(Config config, RequestParam requestParams) {
        List<DimensionFieldAdvice<Config, RequestParam>> listAdvice = ComponentFactory
                .getOrderedAdviceList(this.componentType, DimensionFieldAdvice.class, componentPluginPackage);
        List<GroupFieldsDto> result = new ArrayList<>();
        for (DimensionFieldAdvice<Config, RequestParam> dimensionFieldAdvice : listAdvice) {
            List<GroupFieldsDto> groupFieldsDtos = dimensionFieldAdvice.advice(config, requestParams, queryDto,
                    this.queryFields);
            if (groupFieldsDtos != null) {

                groupFieldsDtos.forEach(f -> {
                    if (f.getStatChildren() == null) {
                        f.setStatChildren(false);
                    }
                });

                result.addAll(groupFieldsDtos);
            }
        }
        return result;
    }

    /**
     * Concatenates the measure fields from each advice in order and skips null returns. The result
     * also feeds findOrderFields.
     */
    protected List<GroupStatFieldDto> findMeasureFields(Config config, RequestParam requestParams) {
        List<MeasureFieldAdvice<Config, RequestParam>> listAdvice = ComponentFactory
                .getOrderedAdviceList(this.componentType, MeasureFieldAdvice.class, componentPluginPackage);
        List<GroupStatFieldDto> result = new ArrayList<>();
        for (MeasureFieldAdvice<Config, RequestParam> mesuareAdvice : listAdvice) {

            List<GroupStatFieldDto> groupStatFieldDtos = mesuareAdvice.advice(config, requestParams, queryDto,
                    this.queryFields);
            if (groupStatFieldDtos != null) {
                result.addAll(groupStatFieldDtos);
            }
        }
        return result;
    }

    /**
     * 查询自定义字段
     */
    protected List<SqlFunctionDto> findSqlFunctions(Config config, RequestParam requestParams) {
        List<SqlFunctionFieldAdvice<Config, RequestParam>> listAdvice = ComponentFactory
                .getOrderedAdviceList(this.componentType, SqlFunctionFieldAdvice.class, componentPluginPackage);
        List<SqlFunctionDto> result = new ArrayList<>();
        for (SqlFunctionFieldAdvice<Config, RequestParam> sqlFunctionFieldAdvice : listAdvice) {
            List<SqlFunctionDto> advice = sqlFunctionFieldAdvice.advice(config, requestParams, queryDto,
                    this.queryFields);
            if (advice != null) {
                result.addAll(advice);
            }
        }
        return result;
    }

    /**
     * Appends each advice's non-empty order list to queryDto's order fields, which initQueryDto0
     * created empty. Earlier advice therefore sorts with higher priority when the list order is
     * kept downstream.
     */
    protected void findOrderFields(Config config, RequestParam requestParams, List<QueryField> queryFields,
                                   List<GroupStatFieldDto> groupStatFields) {
        List<OrderFieldAdvice<Config, RequestParam>> orderAdviceList = ComponentFactory.getOrderedAdviceList(this.componentType,
                OrderFieldAdvice.class, componentPluginPackage);

        for (OrderFieldAdvice<Config, RequestParam> orderFieldAdvice : orderAdviceList) {
            List<OrderFieldDto> orderFields = orderFieldAdvice.advice(config, requestParams, queryDto, queryFields, groupStatFields);
            if (Util.isNotEmpty(orderFields)) {
                queryDto.getOrderFields().addAll(orderFields);
            }
        }
    }

    /**
     * Advice is chained: each call receives the previous advice's output, starting from an empty
     * DTO. The compId and dataset are stamped after each non-null return. A null return is passed
     * on to the next advice. A null final result would reach fillinConditionToQueryDto, which
     * dereferences it.
     */
    protected FilterParamsDto findConditionFilter(Config config, RequestParam requestParams) {
        List<CollectConditionFilterAdvice<Config, RequestParam>> conditionTreeTransfers = ComponentFactory
                .getOrderedAdviceList(this.componentType, CollectConditionFilterAdvice.class, componentPluginPackage);
        if (CollectionUtils.isEmpty(conditionTreeTransfers)) {
            return new FilterParamsDto();
        }
        FilterParamsDto filterParamsDto = new FilterParamsDto();
        for (CollectConditionFilterAdvice<Config, RequestParam> conditionTreeTransfer : conditionTreeTransfers) {
            filterParamsDto = conditionTreeTransfer.advice(config, requestParams, filterParamsDto);
            if (filterParamsDto != null) {
                filterParamsDto.setCompId(compId);
                filterParamsDto.setDataset(config.getDataset());
            }

        }

        return filterParamsDto;
    }

    /**
     * Adds execution context to the filter DTO and runs the ConverterChain bean. The chain's
     * condition tree, ESB condition and post-group condition replace what initQueryDto0 set,
     * including a null post-group condition.
     */
    protected void fillinConditionToQueryDto(FilterParamsDto conditionFilter, QueryDto queryDto) {
        // 填充到filterParamsDto
        conditionFilter.setRemoteInvocation(BooleanUtils.isTrue(this.remoteInvocation));
        conditionFilter.setPageId(requestParams.getPageId());
        conditionFilter.setTenantKey(requestParams.getTenantKey());
        conditionFilter.setEmployeeId(requestParams.getEmployeeId());
        conditionFilter.setStopWatch(stopWatch);
        conditionFilter.setComponentPluginPackage(componentPluginPackage);
        conditionFilter.setConfig(config);
        conditionFilter.setCompId(compId);
        ConverterChain bean = EbuilderSpringUtils.getBean(ConverterChain.class);
        FilterOutputDto filterOutputDto = bean.doFilter(conditionFilter);
        queryDto.setConditionTrees(filterOutputDto.getConditionTreeDto());
        queryDto.setEsbCondition(filterOutputDto.getEsbCondition());
        ConditionTreeDto groupConditionDtoPost = filterOutputDto.getGroupConditionDto();
        // A post-group condition that is present is marked with the "all" filter type before it is
        // stored.
        if (groupConditionDtoPost != null) {
            groupConditionDtoPost.setFilterConditionType(DataConditionFilterType.all.getType());
        }
        queryDto.setGroupConditionDtoPost(groupConditionDtoPost);
        // A missing main tree becomes an empty tree of the "all" type, so queryDto never leaves
        // this method with null conditions.
        if (queryDto.getConditionTrees() == null) {
            ConditionTreeDto conditionTrees = new ConditionTreeDto();
            conditionTrees.setFilterConditionType(DataConditionFilterType.all.getType());
            queryDto.setConditionTrees(conditionTrees);

        }

    }

    /**
     * 组件配置中找到并生成 joinTableQueryDto
     */
    private List<JoinQueryDto> findJoinTableQueryDto(Config config) {
        Dataset dataset = config.getDataset();
        List<JoinDataConfig> joinDataConfig = dataset.getDataExtConfig();
        List<JoinDataConfig> joinDataConfigs = Optional.ofNullable(joinDataConfig).orElse(new ArrayList<>());
        return this.transToQueryDto(config, joinDataConfigs);
    }

    /**
     * Runs every DataFetcherAdvice.before, optimises the QueryDto, and then queries once by one of
     * three routes: count, join fetch or plain fetch. The raw result is then threaded through
     * after (or afterCount) in advice order, each hook receiving the previous hook's output. The
     * fetch calls use this.queryDto while the hooks use the queryDto parameter; execute passes the
     * same object to both.
     */
    protected <R> R fetchData(Config config, RequestParam requestParams, QueryDto queryDto, List<QueryField> queryFields,
                              boolean onlyCount) {
        List<DataFetcherAdvice<R, Config, RequestParam>> dataFetcherSets = ComponentFactory
                .getOrderedAdviceList(this.componentType, DataFetcherAdvice.class, componentPluginPackage);

        for (DataFetcherAdvice<R, Config, RequestParam> dataFetcher : dataFetcherSets) {
            NestedStopWatch.start(stopWatch, "请求数据前置处理器 " + dataFetcher.getClass().getSimpleName());
            dataFetcher.before(config, requestParams, queryDto);
            NestedStopWatch.stop(stopWatch);
        }

        NestedStopWatch.start(stopWatch, "优化QueryDto");
        boolean debugEnabled = log.isDebugEnabled();
        if (debugEnabled) {
            log.debug("优化前：{}", JSONUtil.stringify(queryDto));
        }
        // Optimisation runs after every before hook, so changes made by those hooks are optimised
        // too.
        QueryDtoUtil.optimizedQueryDto(config.getDataset(), queryDto);
        if (debugEnabled) {
            log.debug("优化后：{}", JSONUtil.stringify(queryDto));
        }
        NestedStopWatch.stop(stopWatch);

        // 扩展字段查询
        boolean containsJoinTable = Util.isNotEmpty(this.joinQueryDtos);
        Object originResult = null;
        NestedStopWatch.start(stopWatch, "查询数据");

        if (onlyCount) {
            NestedStopWatch.start(stopWatch, "总数统计");
            // The count flags are forced on only for doCount and restored afterwards. For example,
            // false/false becomes true/true during the count and false/false again, so a later
            // data execute on the same executor sees the original flags.
            boolean rawQueryCount = queryDto.isQueryCount();
            boolean rawStatCount = queryDto.isStatCount();
            queryDto.setQueryCount(true);
            queryDto.setStatCount(true);
            originResult = doCount(config, requestParams, queryDto);
            queryDto.setQueryCount(rawQueryCount);
            queryDto.setStatCount(rawStatCount);
            NestedStopWatch.stop(stopWatch);
        } else {
            // The join route is taken only for data fetches. Counting never queries the extension
            // datasets.
            if (containsJoinTable) {
                NestedStopWatch.start(stopWatch, "查询数据（扩展字段）");
                originResult = doFetchWithJoinTable(config, requestParams, this.joinQueryDtos, this.queryDto);
                NestedStopWatch.stop(stopWatch);
            } else {
                NestedStopWatch.start(stopWatch, "普通数据查询");
                originResult = doFetch(config, requestParams, this.queryDto);
                NestedStopWatch.stop(stopWatch);
            }
        }

        NestedStopWatch.stop(stopWatch);
        Object resultData = originResult;
        if (onlyCount) {
            for (DataFetcherAdvice<R, Config, RequestParam> dataFetcher : dataFetcherSets) {
                NestedStopWatch.start(stopWatch, "请求数据后置处理器 " + dataFetcher.getClass().getSimpleName());
                resultData = dataFetcher.afterCount(config, requestParams, queryDto, queryFields, resultData);
                NestedStopWatch.stop(stopWatch);
            }
        } else {
            for (DataFetcherAdvice<R, Config, RequestParam> dataFetcher : dataFetcherSets) {
                NestedStopWatch.start(stopWatch, "请求数据后置处理器 " + dataFetcher.getClass().getSimpleName());
                resultData = dataFetcher.after(config, requestParams, queryDto, queryFields, resultData);
                NestedStopWatch.stop(stopWatch);
            }
        }

        return (R) resultData;
    }

    /**
     * Runs the actual query for the prepared QueryDto. A Map result with a "list" entry is what
     * doFetchWithJoinTable can merge extension fields into.
     */
    protected abstract Object doFetch(Config config, RequestParam requestParams, QueryDto queryDto);

    /**
     * Runs the count query. fetchData has already set the QueryDto's queryCount and statCount to
     * true when this is called.
     */
    protected abstract Object doCount(Config config, RequestParam requestParams, QueryDto queryDto);

    /**
     * Preparation runs first so that queryDto exists. Because preparation never runs twice, a page
     * size set before execute is kept by the later execute.
     */
    @Override
    public void setPageSize(int pageSize) {
        prepareQueryParams(config);
        this.queryDto.setPageSize(pageSize);
    }

    @Override
    public void setPageNo(int pageNo) {

        prepareQueryParams(config);
        this.queryDto.setPageNo(pageNo);
    }

    /**
     * Replaces the list outright. If called before preparation, prepareQueryParams appends the
     * advice fields to this same list object.
     */
    public void setQueryFields(List<QueryField> queryFields) {
        this.queryFields = queryFields;
    }

    /**
     * 跨数据源扩展字段查询,扩展字段通过主数据集查询出来的某个字段的结果值， 组装筛选条件到扩展字段数据数据集查询，然合并为一个返回值
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object doFetchWithJoinTable(Config config, RequestParam requestParam, List<JoinQueryDto> joinQueryDtos,
                                        QueryDto mainQueryDto) {

        // 主表扩展字段查询结果
        NestedStopWatch.start(stopWatch, "查询主数据");
        Object originalData = this.doFetch(config, requestParam, mainQueryDto);
        NestedStopWatch.stop(stopWatch);
        if (!(originalData instanceof Map)) {
            return originalData;
        }

        Map<String, Object> mainResult = (Map<String, Object>) originalData;
        if (MapUtils.isEmpty(mainResult) || Util.isEmpty(mainResult.get("list"))) {
            return mainResult;
        }
        // 主表数据结果集
        List<Map<String, Object>> mainTableData = (List) mainResult.get("list");
        if (Util.isEmpty(joinQueryDtos) || Util.isEmpty(mainTableData)) {
            return mainResult;
        }

        List<Map<String, Object>> mainData = MapUtils.getListMapObject(mainResult, "list");

        // 数据库模拟
        DatabaseMocker database = new DatabaseMocker().options(Options.JOIN_FIELD_DATA_MERGE).from(mainTableData, config.getDataset());

        // 异步调用扩展字段
        CompletableFutureFactory<Consumer<Void>> asyncFactory = CompletableFutureFactory.newCompletableFuture().initContext();
        for (JoinQueryDto joinExt : joinQueryDtos) {
            if (joinExt.isLocal()) {

                // 本组件计算（当前不支持异步）
                FieldCalculator.parseAndCalc(joinExt.getCalcExpression(), joinExt.getFieldAlias(), joinExt.getScale(),
                        mainTableData, "0");

                // 处理浏览类型
                FieldTypeDto targetType = joinExt.getTargetType();
                boolean browser = FieldConverterUtil.isBrowser(targetType);
                Map<String, Object> browserDataProvider = new HashMap<>();
                // For browser-type targets, every row's value is collected first so that display
                // names come from one batch conversion instead of one lookup per row.
                if (browser) {
                    NestedStopWatch.start(stopWatch, "浏览类型数据显示名称批量获取");
                    List<Object> browsers = new ArrayList<>();
                    for (Map<String, Object> item : mainTableData) {
                        String fieldAlias = joinExt.getFieldAlias();
                        Object fieldValue = item.get(fieldAlias);
                        browsers.add(fieldValue);
                    }
                    browserDataProvider = FieldConverterUtil.batchConvert(browsers, targetType);
                    NestedStopWatch.stop(stopWatch);
                }

                // 显示类型转换
                NestedStopWatch.start(stopWatch, "扩展字段显示转换");
                for (Map<String, Object> item : mainTableData) {
                    String fieldAlias = joinExt.getFieldAlias();
                    // The raw value is removed before conversion, so on failure the row holds "-"
                    // under the alias instead of the unconverted value, and the error is logged.
                    Object fieldValue = item.remove(fieldAlias);
                    try {
                        Object converted = FieldConverterUtil.convert(fieldValue, targetType, browserDataProvider);
                        item.put(fieldAlias, converted);
                    } catch (Exception e) {
                        item.put(fieldAlias, "-");
                        log.error("扩展字段显示转换异常,msg:{}", e.getMessage());
                    }
                }
                NestedStopWatch.stop(stopWatch);
                continue;
            }
            // This changes the join descriptor's own QueryDto. Its conditions come from the main
            // rows' values, its field aliases are cleared, and it asks for page 1 of 2000, so at
            // most 2000 joined rows are fetched per extension field.
            QueryDto queryDto = joinExt.getQueryDto();
            queryDto.setAppId(joinExt.getDataset().getAppId());
            ConditionTreeDto conditionTreeDto = joinExt.transToConditions(config.getDataset(), mainData);
            queryDto.setConditionTrees(conditionTreeDto);
            // mergeQueryFieldsToNewFields later reads each joined row by QueryField name and
            // copies the value under the extension alias.
            queryDto.getQueryFields().forEach(f -> f.setFieldAlisa(null));
            queryDto.setPageSize(2000);
            queryDto.setPageNo(1);

            // Captured on the calling thread so that the async timing can be nested under the task
            // running there.
            NestedStopWatch.Task runningTask = NestedStopWatch.getRunningTask(stopWatch);
            asyncFactory.supplyAsync(ctx -> {
                Map<String, Object> otherResult = null;

                String fieldShowName = MapUtils.getString(joinExt.getExtTitle(), "nameAlias") + "[" + joinExt.getFieldAlias() + "]";
                Integer asyncId = NestedStopWatch.startAsyncTask(stopWatch, "查询扩展字段：" + fieldShowName, runningTask);
                try {
                    // A failing extension query is logged and swallowed. Its result stays null and
                    // it contributes the no-op consumer below, so the main rows are still
                    // returned.
                    otherResult = DataSetServiceProxy.get().getListDatas(joinExt.getDataset().getType(), queryDto);
                } catch (Exception e) {
                    log.error(fieldShowName + "查询扩展字段异常", e);
                }
                NestedStopWatch.stopAsyncTask(stopWatch, asyncId);

                if (otherResult == null || Util.isEmpty(otherResult.get("list"))) {
                    // 返回空结果，不能返回null，否则消费时会报NPE
                    return c -> {
                    };
                }

                final Map<String, Object> finalOtherResult = otherResult;
                // The consumer only runs after all queries have finished, on the calling thread,
                // so the leftJoin calls on the shared mock database happen one at a time.
                return unused -> {
                    // 异步消费内容
                    final List<Map<String, Object>> otherTableData = MapUtils.getListMapObject(finalOtherResult, "list");
                    // Each join condition becomes a (main field, sub field) pair, resolved against
                    // the main dataset, which serves as the key pair for the left join.
                    List<Pair<String, String>> onConditions = joinExt.getJoinDatasourceConditions().stream().map(k -> k.toDsJoinCondition(config.getDataset())).map(j -> Pair.of(j.getMainField(), j.getSubField())).collect(Collectors.toList());
                    this.mergeQueryFieldsToNewFields(otherTableData, joinExt);
                    database.leftJoin(otherTableData).joinKeys(joinExt.getFieldAlias()).on(onConditions);
                };

            });

        }

        //在合并之前一定要等待异步任务
        try {
            NestedStopWatch.start(stopWatch, "等待异步结果");
            // Blocks until every submitted extension query has completed, then applies their
            // consumers in the returned order. An interrupt is rethrown as an unchecked exception.
            List<Consumer<Void>> consumers = asyncFactory.get();
            consumers.forEach(c -> c.accept(null));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            NestedStopWatch.stop(stopWatch);
        }

        // The joined rows from the mock database replace the original list, so callers see the
        // main rows enriched with extension columns.
        mainResult.put("list", database.get());

        return mainResult;

    }

    /**
     * 跨数据源扩展直接字段用内部数据库名称
     *
     * @param list        返回数据
     */
    private void mergeQueryFieldsToNewFields(List<Map<String, Object>> list, JoinQueryDto joinExtDto) {
        for (Map<String, Object> item : list) {
            // 获取查询的字段
            for (QueryField queryField : joinExtDto.getJoinQueryFields()) {
                if (Util.isEmpty(queryField.getShortKey())) {
                    continue;
                }
                // 转换后字段名称
                String key = queryField.getName();
                if (Util.isNotEmpty(key)) {
                    Object o = item.get(key);
                    if (Util.isNotEmpty(o)) {
                        String fieldAlias = joinExtDto.getFieldAlias();
                        // 字段alias
                        item.put(fieldAlias, o);
                    }
                }
            }
        }
    }

    /**
     * Filters the extension configs, runs allQueryFieldsMap for each joined dataset in parallel
     * and waits, then builds one JoinQueryDto per usable config. Configs with no join conditions,
     * with join fields that fail to resolve, or local ones without a calculation string are
     * skipped.
     */
    private List<JoinQueryDto> transToQueryDto(Config config, List<JoinDataConfig> joinDataConfigs) {
        List<JoinQueryDto> joinQueryDtos = new ArrayList<>();
        Dataset mainDataset = config.getDataset();
        CompletableFutureFactory<Object> async = CompletableFutureFactory.newCompletableFuture().initContext();
        // Only non-empty names of the fields being queried are collected. The filter below uses
        // them to drop extension fields the component does not request.
        Set<String> queryFieldSet = this.queryFields.stream().map(QueryField::getName).filter(Util::isNotEmpty).collect(Collectors.toSet());
        NestedStopWatch.start(stopWatch, "提交异步查询字段");
        // Local configs and those without a joined dataset are always kept. A remote config is
        // kept only if every one of its query fields matches a requested name by name or shortKey,
        // or its own field alias is requested. For example, with requested names {amount} and
        // fields [amount, code], it is dropped unless the alias is also requested. removeIf
        // changes the list held by the dataset when that list is non-null.
        joinDataConfigs.removeIf(jConf -> {
            if ("local".equals(jConf.getExtType()) || jConf.getJoinDatasource() == null || jConf.getJoinDatasource().getDataset() == null) {
                return false;
            }
            JoinDatasource joinDatasource1 = jConf.getJoinDatasource();
            boolean isQueryField = joinDatasource1.getQueryFields().stream()
                    .allMatch(qf -> queryFieldSet.contains(qf.getName()) || queryFieldSet.contains(qf.getShortKey()) || queryFieldSet.contains(jConf.getFieldAlias()));
            return !isQueryField;
        });
        // Configs without a joined dataset are skipped here. Each remaining dataset's
        // allQueryFieldsMap runs on the async factory, timed under the current task.
        joinDataConfigs.forEach(j -> {
            if (j.getJoinDatasource() == null || j.getJoinDatasource().getDataset() == null) {
                return;
            }
            NestedStopWatch.Task runningTask = NestedStopWatch.getRunningTask(stopWatch);
            async.supplyAsync(x -> {
                Integer asyncTask = NestedStopWatch.startAsyncTask(stopWatch, "查询跨数据源扩展列字段", runningTask);
                Dataset dataset1 = j.getJoinDatasource().getDataset();
                dataset1.allQueryFieldsMap(dataset1);
                NestedStopWatch.stopAsyncTask(stopWatch, asyncTask);
                return null;
            });
        });
        NestedStopWatch.stop(stopWatch);

        try {
            NestedStopWatch.start(stopWatch, "等待异步查询字段结果");
            async.get();
            NestedStopWatch.stop(stopWatch);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Only configs whose extension type and table type are both "local" use the main dataset.
        // All other configs read the joined datasource's dataset.
        for (JoinDataConfig joinDataConfig : joinDataConfigs) {
            JoinQueryDto joinQueryDto = new JoinQueryDto();
            joinQueryDto.setLocal("local".equals(joinDataConfig.getExtType()));
            boolean isLocalCurrentTable = "local".equals(joinDataConfig.getExtType()) && "local".equals(joinDataConfig.getExtTableType());
            String mainTableAlias = mainDataset.getTableAlias();
            JoinDatasource joinDatasource = joinDataConfig.getJoinDatasource();
            Dataset dataset = isLocalCurrentTable ? mainDataset : joinDatasource.getDataset();
            QueryDto extQueryDto = new QueryDto();
            extQueryDto.setTableId(dataset.getId());
            extQueryDto.setQueryFields(new ArrayList<>());
            extQueryDto.setSqlFunctionList(new ArrayList<>());
            // Every config except local-on-local needs join conditions whose main and sub fields
            // both resolve. Otherwise it is skipped, and no join descriptor is produced for it.
            if (!"local".equals(joinDataConfig.getExtType()) || !"local".equals(joinDataConfig.getExtTableType())) {
                List<JoinDatasourceCondition> joinConditions = joinDataConfig.getJoinDatasource().getJoinConditions();
                if (Util.isEmpty(joinConditions)) {
                    continue;
                }
                Dataset joinDataset = joinDatasource.getDataset();
                if (!isFieldExists(mainDataset, joinConditions, joinDataset)) {
                    continue;
                }
                joinQueryDto.setJoinDatasourceConditions(joinConditions);
            }
            // A local config becomes a descriptor only when its table type is also local and
            // extCalConf has a "calStr". Other local configs are dropped by the continue below.
            if ("local".equals(joinDataConfig.getExtType())) {
                SqlFunctionDto sqlFunctionDto = getSqlFunctionDto(joinDataConfig);
                if ("local".equals(joinDataConfig.getExtTableType()) && sqlFunctionDto.getSqlFunction() != null) {
                    // Strips the main table alias prefix so that the expression can be evaluated
                    // against row keys. For example, alias "t" turns "t.a+t.b" into "a+b".
                    String expression = sqlFunctionDto.getSqlFunction().replace(mainTableAlias + ".", "");
                    joinQueryDto.setCalcExpression(expression);
                    joinQueryDto.setTargetType(joinDataConfig.getExtFieldType());
                    joinQueryDto.setFieldAlias(joinDataConfig.getFieldAlias());
                    joinQueryDto.setExtTitle(joinDataConfig.getExtTitle());
                    joinQueryDto.setQueryDto(extQueryDto);
                    joinQueryDto.setDataset(config.getDataset());
                    if (joinDataConfig.getExtFieldType() != null) {
                        if ("Number".equals(joinDataConfig.getExtFieldType().getType())) {
                            // Numeric local fields default to scale 2 when no usable scale is
                            // configured. Non-numeric ones keep the int default of 0.
                            joinQueryDto.setScale(Util.getIntValue(joinDataConfig.getScale(), 2));
                        }
                    }
                    joinQueryDtos.add(joinQueryDto);
                }
                continue;
            }

            Dataset joinDataset = joinDatasource.getDataset();
            // The join conditions' sub fields are appended to the datasource's own query field
            // list, which changes the config, so the joined query also returns the key columns the
            // left join needs.
            List<QueryField> joinFields = joinDatasource.getJoinConditions().stream().map(JoinDatasourceCondition::getSubField).collect(Collectors.toList());
            List<QueryField> queryFields = joinDatasource.getQueryFields();
            queryFields.addAll(joinFields);
            // Each field is resolved against the joined dataset, keeping the config's shortKey.
            // Fields that fail to resolve are dropped rather than sent to the query.
            List<QueryFieldDto> extQueryFields = queryFields.stream()
                    .map(q -> {
                        QueryField field = joinDataset.getField(joinDataset, q);
                        if (field != null) {
                            field.setShortKey(q.getShortKey());
                        }
                        return field;
                    })
                    .filter(Objects::nonNull)
                    .map(QueryField::toQueryField)
                    .collect(Collectors.toList());
            extQueryDto.setGroupId(joinDataset.getGroupId());
            joinQueryDto.setFieldAlias(joinDataConfig.getFieldAlias());
            // joinQueryFields is the datasource list, which at this point already includes the
            // appended join sub fields.
            joinQueryDto.setJoinQueryFields(joinDatasource.getQueryFields());
            joinQueryDto.setQueryDto(extQueryDto);
            joinQueryDto.getQueryDto().setQueryFields(extQueryFields);
            joinQueryDto.setDataset(joinDatasource.getDataset());
            joinQueryDtos.add(joinQueryDto);
            joinQueryDto.setExtTitle(joinDataConfig.getExtTitle());
        }
        return joinQueryDtos;
    }

    /**
     * Resolves every condition's main field against the main dataset (by shortKey when the dataset
     * is grouped) and its sub field against the joined dataset, writing the results back. It stops
     * at the first unresolved field, so only the conditions up to that one are rewritten.
     */
    private static boolean isFieldExists(Dataset mainDataset, List<JoinDatasourceCondition> joinConditions, Dataset joinDataset) {
        boolean fieldExists = true;
        for (JoinDatasourceCondition joinCondition : joinConditions) {
            QueryField subField = joinCondition.getSubField();
            QueryField mainField = joinCondition.getMainField();
            if (Util.isNotEmpty(mainDataset.getDataGroupConfig())) {
                mainField = mainDataset.getField(mainDataset, mainField.getShortKey());
            } else {
                mainField = mainDataset.getField(mainDataset, mainField);
            }
            joinCondition.setMainField(mainField);
            subField = joinDataset.getField(joinDataset, subField);
            joinCondition.setSubField(subField);
            if (mainField == null || subField == null) {
                fieldExists = false;
                break;
            }
        }
        return fieldExists;
    }

    /**
     * Builds a parse-needed extension SqlFunctionDto from the config's "calStr" and alias.
     * transToQueryDto uses only its function string, to derive the local expression.
     */
    private static SqlFunctionDto getSqlFunctionDto(JoinDataConfig joinDataConfig) {
        Map<String, Object> extCalConf = joinDataConfig.getExtCalConf();
        SqlFunctionDto sqlFunctionDto = new SqlFunctionDto();
        sqlFunctionDto.setNeedParse(true);
        sqlFunctionDto.setFieldAlias(joinDataConfig.getFieldAlias());
        sqlFunctionDto.setSqlFunction(MapUtils.getString(extCalConf, "calStr"));
        sqlFunctionDto.setExtendField(true);
        return sqlFunctionDto;
    }

    /**
     * Describes one extension field. Local descriptors carry calcExpression, targetType and scale,
     * evaluated on the main rows. Remote descriptors carry a QueryDto, join conditions and join
     * fields used to query and merge another dataset.
     */
    private static class JoinQueryDto implements Serializable {

        private QueryDto queryDto;
        private Dataset dataset;
        private List<JoinDatasourceCondition> joinDatasourceConditions;
        private List<QueryField> joinQueryFields;
        private FieldTypeDto targetType;
        private String fieldAlias;
        private Map<String, Object> extTitle;
        private boolean isLocal;
        private String calcExpression;
        private int scale;

        /**
         * Turns the main rows' key values into a filter tree for the joined query. A Date sub
         * field gets one EQ child per value, and any Date condition switches the root relationship
         * to "0". Other types get one IN child with comma-joined values, and Number sub fields
         * drop non-numeric values. For example, rows with codes "A", "A", "" give "A,A", since
         * empty values are skipped but duplicates are kept.
         */
        public ConditionTreeDto transToConditions(Dataset dataset, List<Map<String, Object>> mainData) {
            ConditionTreeDto root = new ConditionTreeDto();
            root.setIsParent(true);
            root.setFilterConditionType(-1);
            root.setRelationship("1");
            List<ConditionTreeDto> conditionList = new ArrayList<>();
            root.setConditionList(conditionList);
            // 从主数据集查询的字段，用于从主数据数据保存结果查值使用过
            Map<String, QueryField> mainFieldMap = queryMainFieldMap(dataset, this.joinDatasourceConditions);
            Map<String, List<String>> fieldDataMap = new HashMap<>();
            // 数据转list
            for (Map<String, Object> datum : mainData) {
                for (String fieldName : mainFieldMap.keySet()) {
                    // A key is created even if no row has a value, so a condition with no usable
                    // values still produces an IN child whose value is the empty string.
                    fieldDataMap.computeIfAbsent(fieldName, e -> new ArrayList<>(mainData.size()));
                    List<String> values = fieldDataMap.get(fieldName);
                    String valuable = ResultDataUtil.getValuable(MapUtils.getObject(datum, fieldName));
                    if (Util.isNotEmpty(valuable)) {
                        values.add(valuable);
                    }
                }
            }
            for (JoinDatasourceCondition joinCondition : this.joinDatasourceConditions) {
                boolean mainIsGroup = Util.isNotEmpty(dataset.getDataGroupConfig());
                String mainFieldName = mainIsGroup ? joinCondition.getMainField().getShortKey() : joinCondition.getMainField().getName();
                String subFieldName = joinCondition.getSubField().getName();

                QueryField subField = joinCondition.getSubField();
                if ("Date".equals(subField.getType())) {
                    // 日期字段不做IN，逐个值EQ
                    root.setRelationship("0");
                    List<String> values = Util.getValue(fieldDataMap.get(mainFieldName), Collections.emptyList());
                    for (String value : values) {
                        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
                        conditionTreeDto.setKey(Util.null2String(IdGenerator.generate()));
                        conditionTreeDto.setConditionId(subFieldName);
                        conditionTreeDto.setRelationship("1");
                        conditionTreeDto.setIsParent(false);
                        conditionTreeDto.setConditionId(subField.getName());
                        conditionTreeDto.setFieldName(subFieldName);
                        conditionTreeDto.setConditionType(subField.getType());
                        conditionTreeDto.setMainField(BooleanUtils.isTrue(subField.getMainField()));
                        conditionTreeDto.setObjId(subField.getObjId());
                        conditionTreeDto.setCompareType(FuncType.EQ.value());// 日期EQ(=)
                        conditionTreeDto.setConditionValue(value);
                        conditionTreeDto.setTableFieldMainField(BooleanUtils.isTrue(subField.getMainField()));
                        conditionList.add(conditionTreeDto);
                    }
                    continue;
                }
                ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
                conditionTreeDto.setKey(Util.null2String(IdGenerator.generate()));
                conditionTreeDto.setConditionId(subFieldName);
                conditionTreeDto.setRelationship("1");
                conditionTreeDto.setIsParent(false);
                conditionTreeDto.setConditionId(subField.getName());
                conditionTreeDto.setFieldName(subFieldName);
                conditionTreeDto.setConditionType(subField.getType());
                conditionTreeDto.setMainField(BooleanUtils.isTrue(subField.getMainField()));
                conditionTreeDto.setObjId(subField.getObjId());
                conditionTreeDto.setCompareType(FuncType.IN.value());
                List<String> values = Util.getValue(fieldDataMap.get(mainFieldName), Collections.emptyList());
                Stream<String> valuesStream = values.stream();
                // Example: Number values "12" and "x" produce the condition value "12"; with only
                // non-numeric values, the value is empty.
                if ("Number".equals(subField.getType())) {
                    valuesStream = valuesStream.filter(NumberUtil::isNumber);
                }
                conditionTreeDto.setConditionValue(valuesStream.collect(Collectors.joining(",")));
                conditionTreeDto.setTableFieldMainField(BooleanUtils.isTrue(subField.getMainField()));
                conditionList.add(conditionTreeDto);
            }
            return root;
        }

        /**
         * Maps each condition's main field by shortKey (grouped dataset) or by name. Empty or null
         * conditions give an empty map, and later conditions overwrite earlier ones that share a
         * key.
         */
        private Map<String, QueryField> queryMainFieldMap(Dataset dataset, List<JoinDatasourceCondition> conditions) {
            if (CollectionUtils.isEmpty(conditions)) {
                return new HashMap<>();
            }
            Map<String, QueryField> map = new HashMap<>();
            for (JoinDatasourceCondition condition : conditions) {
                map.put(Util.isNotEmpty(dataset.getDataGroupConfig()) ? condition.getMainField().getShortKey() : condition.getMainField().getName(), condition.getMainField());
            }
            return map;
        }

        public QueryDto getQueryDto() {
            return queryDto;
        }

        public Dataset getDataset() {
            return dataset;
        }

        public List<JoinDatasourceCondition> getJoinDatasourceConditions() {
            return joinDatasourceConditions;
        }

        public List<QueryField> getJoinQueryFields() {
            return joinQueryFields;
        }

        public FieldTypeDto getTargetType() {
            return targetType;
        }

        public String getFieldAlias() {
            return fieldAlias;
        }

        public Map<String, Object> getExtTitle() {
            return extTitle;
        }

        public boolean isLocal() {
            return isLocal;
        }

        public String getCalcExpression() {
            return calcExpression;
        }

        public int getScale() {
            return scale;
        }

        public void setQueryDto(final QueryDto queryDto) {
            this.queryDto = queryDto;
        }

        public void setDataset(final Dataset dataset) {
            this.dataset = dataset;
        }

        public void setJoinDatasourceConditions(final List<JoinDatasourceCondition> joinDatasourceConditions) {
            this.joinDatasourceConditions = joinDatasourceConditions;
        }

        public void setJoinQueryFields(final List<QueryField> joinQueryFields) {
            this.joinQueryFields = joinQueryFields;
        }

        public void setTargetType(final FieldTypeDto targetType) {
            this.targetType = targetType;
        }

        public void setFieldAlias(final String fieldAlias) {
            this.fieldAlias = fieldAlias;
        }

        public void setExtTitle(final Map<String, Object> extTitle) {
            this.extTitle = extTitle;
        }

        public void setLocal(final boolean isLocal) {
            this.isLocal = isLocal;
        }

        public void setCalcExpression(final String calcExpression) {
            this.calcExpression = calcExpression;
        }

        public void setScale(final int scale) {
            this.scale = scale;
        }
    }

}
