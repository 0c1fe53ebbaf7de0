/*
 * Builds and runs the data query behind a chart component, then reshapes the rows for the chart
 * kind. getDataWithCount reads the component config and request parameters and turns dimensions
 * and measures into field maps tagged "dimension" or "measure". It merges analysis-table,
 * per-measure and post-aggregation filters, then queries the dataset service in one of three ways:
 * with SQL-dataset parameters, with raw params for business sources, or with a QueryDto from
 * DwQueryBuilder. Gauge results collapse to one value, post-filtered rows get object-valued
 * dimensions flattened to name and id strings, and year-grouped rows are nested into per-year
 * detail lists. Private helpers add year-range filters to measures, a top-N condition for ranking
 * lists and paging for "after" display limits.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartDataParamsDto;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartResultDto;
import com.zalmevel.ebuilder.coms.dev.nchart.service.BasicChartService;
import com.zalmevel.ebuilder.coms.sdk.biz.ChartStatBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.enums.DateType;
import com.zalmevel.ebuilder.coms.sdk.enums.DimType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.coms.sdk.util.SqlDatasetUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.util.DataSetGroupUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 可视化图表服务实现类
 */
@Service
public class BasicChartServiceImpl extends BaseServiceImpl implements BasicChartService {

    private final static Logger log = LoggerFactory.getLogger(BasicChartServiceImpl.class);

    /**
     * Assigned once in the constructor; every data, count and list query in this class goes
     * through this instance.
     */
    private DataSetService dataSetService;
    /**
     * Resolved once at construction through the injected proxy, so later requests reuse the same
     * service object rather than calling getProxy each time.
     */
    public BasicChartServiceImpl(DataSetServiceProxy dataSetServiceProxy) {
        this.dataSetService = dataSetServiceProxy.getProxy();
    }

    /**
     * Same query as getDataWithCount, but the total count is discarded and only the row list is
     * returned.
     */
    @Override
    public List<Map<String, Object>> getData(ChartDataParamsDto chartDataParamsDto) {
        return getDataWithCount(chartDataParamsDto).getDatas();
    }

    /**
     * Returns an empty result when the config has no dataset and throws BusinessException when the
     * chosen query path yields null rows. The total is set only on the plain grouped-query path;
     * statChildren, gauge, business-source and SQL results carry no count.
     */
    @Override
    public ChartResultDto getDataWithCount(ChartDataParamsDto chartDataParamsDto) {
        // 参数初始化
        Map<String, Object> componentConfig = chartDataParamsDto.getConfig();
        DimType dimType = chartDataParamsDto.getDimType();
        String filterList = chartDataParamsDto.getFilterList();
        String pageFilter = chartDataParamsDto.getPageFilter();
        String childrenId = chartDataParamsDto.getChildrenId();
        DateType dateType = chartDataParamsDto.getDateType();
        String chartType = chartDataParamsDto.getChartType();
        String permissionType = chartDataParamsDto.getPermissionType();
        // Merged into the QueryDto's condition trees with the dataset config, only on the
        // DwQueryBuilder path.
        ConditionTreeDto conditionTreeDtoFilter = chartDataParamsDto.getConditionTreeDtoFilter();
        Map<String, Object> analysisTableFilter = chartDataParamsDto.getAnalysisTableFilter();
        // Attached to the QueryDto only on the DwQueryBuilder path; the SQL and business-source
        // paths ignore it.
        DynamicParamDto dynamicParamDto = chartDataParamsDto.getDynamicParamDto();
        // Null pageNo and pageSize are defaulted later to 1 and 5000 before either query path uses
        // them.
        Integer pageNo = chartDataParamsDto.getPageNo();
        Integer pageSize = chartDataParamsDto.getPageSize();

        // Collects every post-aggregation filter: the analysis-table filter and each measure's
        // statFilters. When it ends up non-empty, the query switches to list mode, the filter goes
        // into groupConditionDtoPost, and the normal result parsing is skipped.
        Map<String, Object> statFilter = new HashMap<>();
        // The analysis-table filter holds groups in conditionList, each with an innerRelation and
        // a childList. Children are merged with mergeTrees, passing 1 for "and" and 0 otherwise.
        // The per-group trees are then merged the same way using groupRelation.
        if (null != analysisTableFilter) {
            String groupRelation = (String) analysisTableFilter.get("groupRelation");
            Object conditionList = analysisTableFilter.get("conditionList");
            List<Map<String, Object>> filterTreeList = new ArrayList<>();
            if (conditionList instanceof List) {
                List<Map<String, Object>> filterMap = (List) conditionList;
                for (Map<String, Object> map : filterMap) {
                    String innerRelation = (String) map.get("innerRelation");
                    List<Map<String, Object>> childList = (List) map.get("childList");
                    Map<String, Object> filterTree = new HashMap<>();
                    for (Map<String, Object> mapList : childList) {
                        filterTree = QueryFilterBiz.mergeTrees("and".equals(innerRelation) ? 1 : 0, filterTree, mapList);
                    }
                    // One merged tree is added per group, even when its childList is empty, so an
                    // empty group still counts as an entry.
                    filterTreeList.add(filterTree);
                }
            }
            if (!filterTreeList.isEmpty()) {
                Map<String, Object> filterTree = new HashMap<>();
                for (Map<String, Object> map : filterTreeList) {
                    filterTree = QueryFilterBiz.mergeTrees("and".equals(groupRelation) ? 1 : 0, filterTree, map);
                }
                // The combined tree is parsed with the null-handling flag false and folded into
                // statFilter. Analysis-table conditions therefore act on aggregated rows, not on
                // the raw dataset query.
                analysisTableFilter = QueryFilterBiz.analysisConfigFilter(filterTree, null, false);
                statFilter = QueryFilterBiz.mergeTrees(statFilter, analysisTableFilter);
            }
        }

        // Runs before type, dataset and filter are read from componentConfig, so the page filter
        // can change those values in place first.
        overrideConfigFilter(componentConfig, pageFilter);
        // 图表类型
        String type = Util.null2String(componentConfig.get("type"));
        // A chartType sent with the request takes precedence over the configured type for every
        // type check below.
        if (chartType != null) {
            type = Util.null2String(chartType);
        }
        // "Gauge" is the only measure-only type. It skips dimensions, queries statFields instead
        // of measureFields, and its result collapses to a single value map.
        boolean onlyHasMeasureChart = "Gauge".equals(type);
        // 同比环比统计类型
        String barType = Util.null2String(componentConfig.get("barType"));
        // Without a dataset there is nothing to query, so an empty row list is returned before any
        // field or filter work.
        if (Util.isEmpty(componentConfig.get("dataset"))) {
            return new ChartResultDto(new ArrayList<>());
        }
        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
        // 数据集id
        String datasetId = Util.null2String(dataset.get("id"));
        // 数据源类型
        String groupId = Util.null2String(dataset.get("groupId"));
        // 表单数据集类型
        String datasetType = Util.null2String(dataset.get("datasetType"));
        // 数据源类型
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));
        // Bundles the dataset identity, which fillFilter receives when it builds the ordinary-path
        // filters.
        Dataset datasetDto = new Dataset(datasetId, sourceType, groupId, dataGroupMemoTime);

        // 维度字段
        List<Map<String, Object>> dimensionFields = new ArrayList<>();
        // 度量字段
        List<Map<String, Object>> measureFields = new ArrayList<>();
        // 所有参与统计的字段，包括维度和度量
        List<Map<String, Object>> dataFields = new ArrayList<>();
        // 同环比的维度
        List<Map<String, Object>> yoyDimensions = Collections.emptyList();

        // 设置统计过滤条件
        List<Object> filters = new ArrayList<>();

        // Holds the shortKey of each measure whose chart type or composeChart is listed in
        // displayNullValueChartType; parseGroupStatResultDatas receives the list.
        List<String> displayNullValueAlias = new ArrayList<>();

        // 日期类型维度范围
        String dateRange = "";
        // 是否有子统计维度
        boolean statChildren = false;
        // 是否是地图
        boolean isMap = "Map".equals(type);
        // region 设置维度，指标
        if (isMap) {
            // Map charts read one dimension config keyed by dimType.value(), so dimType must be
            // non-null for this type.
            Map<String, Object> dimFieldConfig = (Map<String, Object>) componentConfig.get(dimType.value());
            if (null != dimFieldConfig) {
                //主维数据获取
                Map<String, Object> dimensionField = getGroupField(dimFieldConfig);
                dimensionField.put("fieldGroup", "dimension");
                // The local dateRange keeps the configured value even when a request dateType
                // overrides the field. Later checks, such as skipping setTBOrHBFilter for year,
                // month or day, therefore see the configured range, not the override.
                dateRange = Util.null2String(dimensionField.get("dateRange"));
                if (dateType != null) {
                    dimensionField.put("dateRange", dateType.name());
                }
                dimensionFields.add(dimensionField);
                dataFields.add(dimensionField);
            }
            // Map charts have a single measure under statisticsField, not a measures list.
            Map<String, Object> measureConfig = (Map<String, Object>) componentConfig.get("statisticsField");
            if (measureConfig != null) {
                //主指标数据获取
                Map<String, Object> measureField = getStatField(measureConfig);
                measureField.put("fieldGroup", "measure");
                dataFields.add(measureField);
                // decimalLength is copied onto the field only for a COUNT aggregator, compared
                // case-insensitively.
                if ("COUNT".equalsIgnoreCase(Util.null2String(measureConfig.get("aggregator")))) {
                    measureField.put("decimalLength", Util.getIntValue(measureConfig.get("decimalLength")));
                }
                measureFields.add(measureField);
            }

        } else {
            // Dimensions are ignored for gauges, and with no configured dimensions the yoy
            // dimensions are not read at all.
            List<Map<String, Object>> dimensionConfig = (List<Map<String, Object>>) componentConfig.get("dimensions");
            if (Util.isNotEmpty(dimensionConfig) && !onlyHasMeasureChart) {
                yoyDimensions = (List<Map<String, Object>>) MapUtils.getObject(componentConfig, "yoyDimensions", Collections.emptyList());
                // 处理同环比维度
                dimensionConfig.addAll(yoyDimensions);
                if (dimensionConfig.size() > 0) {
                    // Whether to fetch child statistics is decided by the first dimension only; it
                    // later sends the query to ChartStatBiz.
                    statChildren = Boolean.valueOf(Util.null2String(dimensionConfig.get(0).get("statChildren")));
                }
                for (Map<String, Object> dimension : dimensionConfig) {
                    //主维数据获取
                    Map<String, Object> dimensionField = getGroupField(dimension);
                    dimensionField.put("fieldGroup", "dimension");
                    // Reassigned on every pass, so after the loop dateRange holds the last
                    // dimension's configured range.
                    dateRange = Util.null2String(dimensionField.get("dateRange"));
                    if (dateType != null) {
                        dimensionField.put("dateRange", dateType.name());
                    }
                    // 地图气泡图下钻增加分支
                    if ("ComboSelect".equals(dimension.get("compType")) && "MapBubble".equals(type)) {
                        // For a ComboSelect dimension in MapBubble, a districtCode of "100000"
                        // gives mapGroupFieldId "1" and any other value gives "2".
                        int groupType = "100000".equals(componentConfig.get("districtCode")) ? 1 : 2;
                        dimensionField.put("mapGroupFieldId", Util.null2String(groupType));
                    }
                    // Only Bar keeps the yearGroup flag from getGroupField for these dimensions.
                    // Every other type has it forced false, which keeps them out of the
                    // year-grouped reshaping at the end.
                    if (!"Bar".equals(type)) {
                        dimensionField.put("yearGroup", false);
                    }
                    // For yoy on SQL-style datasets of this source type, the legacy "singleMonth"
                    // and "singleSeason" ranges are rewritten to "month" and "season", both on the
                    // field and in the local dateRange.
                    if ("yoy".equals(barType) && sourceType == SourceType.ETEAMS && ("sqlNew".equals(groupId) || "sql".equals(datasetType))) {
                        // 兼容原来的配置
                        if ("singleMonth".equals(dateRange)) {
                            dateRange = "month";
                            dimensionField.put("dateRange", dateRange);
                        } else if ("singleSeason".equals(dateRange)) {
                            dateRange = "season";
                            dimensionField.put("dateRange", dateRange);
                        }
                    }
                    dimensionFields.add(dimensionField);
                    dataFields.add(dimensionField);
                }
            }
            List<Map<String, Object>> measureConfig = (List<Map<String, Object>>) componentConfig.get("measures");
            if (null != measureConfig) {
                for (Map<String, Object> measure : measureConfig) {
                    // A measure flagged isDimension "true" is grouped on rather than aggregated,
                    // except in a gauge, where it stays a measure.
                    String isDimension = Util.null2String(measure.get("isDimension"));
                    //字段作为维度的需要进行处理方式的调整,仪表盘不需要维度，只需要指标信息
                    if ("true".equals(isDimension) && !onlyHasMeasureChart) {
                        Map<String, Object> dimensionField = getGroupField(measure);
                        dimensionField.put("fieldGroup", "dimension");
                        dataFields.add(dimensionField);
                        dimensionFields.add(dimensionField);
                    } else {
                        Map<String, Object> measureField = getStatField(measure);
                        measureField.put("fieldGroup", "measure");
                        Object filterObj = measure.get("filters");
                        //每个指标的过滤条件
                        String conditionStr = QueryFilterBiz.buildSqlWhereParams(filterObj);
                        if (Util.isNotEmpty(conditionStr)) {
                            measureField.put("conditionStr", conditionStr);
                        }
                        dataFields.add(measureField);
                        measureFields.add(measureField);
                        //统计后过滤
                        if (measure.get("statFilters") instanceof Map) {
                            Map<String, Object> statFilters = (Map<String, Object>) measure.get("statFilters");
                            if (Util.isNotEmpty(statFilters.get("datas"))) {
                                Map<String, Object> analysisStatFilter = QueryFilterBiz.analysisConfigFilter(statFilters, null, !"false".equals(Util.null2String(measure.get("statFilterIsNull"))));
                                statFilter = QueryFilterBiz.mergeTrees(statFilter, analysisStatFilter);
                            }
                        }
                        // The chart type is lowercased before the lookup, but composeChart is
                        // checked exactly as configured.
                        if (displayNullValueChartType.contains(type.toLowerCase()) ||
                                displayNullValueChartType.contains(Util.null2String(measure.get("composeChart")))) {
                            displayNullValueAlias.add(Util.null2String(measure.get("shortKey")));
                        }
                    }
                }
            }
            // region 散点图起泡图
            // 散点图、起泡图特殊逻辑
            if ("Scatter".equals(type)) {
                Map<String, Object> scatterColor = (Map<String, Object>) componentConfig.get("scatterColor");
                // 散点图颜色映射的维度是可选配置
                if (Util.isNotEmpty(scatterColor)) {
                    Map<String, Object> dimensionField = getGroupField(scatterColor);
                    dimensionField.put("fieldGroup", "dimension");
                    dataFields.add(dimensionField);
                    dimensionFields.add(dimensionField);
                }
                Map<String, Object> scatterSize = (Map<String, Object>) componentConfig.get("scatterSize");
                // 散点图显示大小映射的字段是可选配置
                if (Util.isNotEmpty(scatterSize)) {
                    Map<String, Object> measureField = getStatField(scatterSize);
                    measureField.put("fieldGroup", "measure");
                    // 指标条件
                    Object filterObj = scatterSize.get("filters");
                    String conditionStr = QueryFilterBiz.buildSqlWhereParams(filterObj);
                    if (Util.isNotEmpty(conditionStr)) {
                        measureField.put("conditionStr", conditionStr);
                    }
                    dataFields.add(measureField);
                    measureFields.add(measureField);
                    //统计后过滤
                    if (scatterSize.get("statFilters") instanceof Map) {
                        Map<String, Object> statFilters = (Map<String, Object>) scatterSize.get("statFilters");
                        if (Util.isNotEmpty(statFilters.get("datas"))) {
                            Map<String, Object> analysisStatFilter = QueryFilterBiz.analysisConfigFilter(statFilters, null, !"false".equals(Util.null2String(scatterSize.get("statFilterIsNull"))));
                            statFilter = QueryFilterBiz.mergeTrees(statFilter, analysisStatFilter);
                        }
                    }
                }
            }
            // endregion
        }
        // endregion
        // region 设置过滤条件
        pageNo = Util.getIntValue(pageNo, 1);
        // 限制查看数据的方式
        pageSize = Util.getIntValue(pageSize, 5000);
        // Caps pageSize only for an enabled "before" limit over "all" data. For example, count 200
        // gives pageSize 200, and count 8000 is capped to 5000. An "after" limit is handled by
        // showLimit on the grouped path.
        Map<String, Object> showLimit = (Map<String, Object>) componentConfig.get("showLimit");
        if (Util.isNotEmpty(showLimit)) {
            String limit = Util.null2String(showLimit.get("limit"));
            boolean enableLimit = Boolean.parseBoolean(limit);
            if (enableLimit) {
                int limitCount = Util.getIntValue(showLimit.get("count"));
                boolean isBefore = Util.null2String(showLimit.get("type")).equals("before");
                boolean isAll = Util.null2String(showLimit.get("scope")).equals("all");
                if (isBefore && isAll) {
                    pageSize = Math.min(limitCount, 5000);
                }
            }
        }
        // Only a groupId of "sql", in any letter case, takes the SQL-dataset path; "sqlNew" goes
        // through the ordinary path with placeholder deduplication.
        boolean isSqlDataSet = "sql".equalsIgnoreCase(groupId);
        // 构造返回结果
        ChartResultDto chartResultDto = new ChartResultDto();
        // 原始查询结果
        List<Map<String, Object>> originDatas = null;
        // Filled from params after an ordinary-path query and passed to parseGroupStatResultDatas;
        // the SQL path leaves it empty.
        String parentId = "";
        List<String> yearList = new ArrayList<>();
        List<Map<String, Object>> datas = new ArrayList<>();
        // Fixed here, after every post-aggregation filter has been merged into statFilter, and
        // reused to choose builder, fields and result handling.
        boolean isStatFilter = Util.isNotEmpty(statFilter);
        // 如果是sql数据集构建参数值
        if (isSqlDataSet) {
            // 获取基本参数
            Map<String, Object> params = getSqlBaseParams(componentConfig);
            params.put("pageSize", pageSize);
            // 填充过滤条件
            fillFilter4Sql(params, componentConfig, filterList, pageFilter);
            originDatas = dataSetService.getSqlDatas(params);
            SqlDatasetUtil.handleSqlDatas4YoyAndMom(originDatas, params, measureFields, dimensionFields, dataFields);
        } else {
            //普通数据集组参数准备
            List<Map<String, Object>> filterFields = new ArrayList<>();
            // 设置过滤条件
            Map<String, Object> filterTree = new HashMap<>();
            Map<String, Object> conditionFilter = new HashMap<>();
            fillFilter(filterFields, filterTree, conditionFilter, componentConfig, filterList, true, new JSONObject(), datasetDto);
            // 处理sql新匹配变量有特殊占位符
            if ("sqlNew".equals(groupId) || "sql".equals(datasetType)) {
                // For SQL-style datasets the page filter is rewritten so placeholders already
                // present in the config filters are not applied twice.
                pageFilter = deduplicatePlaceholder(conditionFilter, filterTree, pageFilter);
            }
            // 获取基本参数
            JSONObject params = getBaseParams(componentConfig);
            // 是否有数据集预计算分组
            boolean setDatasetGroup = false;
            // A non-empty dataGroupConfig makes DataSetGroupUtil write pre-computation query info
            // into params, and the post-field handling below depends on it.
            if (dataset.containsKey("dataGroupConfig")) {
                List<Map> dataGroupConfig = (List<Map>) dataset.get("dataGroupConfig");
                if (dataGroupConfig.size() > 0) {
                    DataSetGroupUtil.getQueryInfo(params, dataGroupConfig);
                    setDatasetGroup = true;
                }
            }
            // Gauges get no dimension fields, so their query aggregates the whole dataset.
            if (!onlyHasMeasureChart) {
                //普通维度
                params.put("dimensionFields", dimensionFields);
            }
            //普通指标
            if (onlyHasMeasureChart && !isStatFilter) {
                //仪表盘
                params.put("statFields", measureFields);
            } else {
                params.put("measureFields", measureFields);
            }
            // Leaves statCount as "false" in the params; nothing else in this method sets it.
            params.put("statCount", "false");
            // 分页参数
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            setParamsFilter(params, filterFields, QueryFilterBiz.mergeTrees(filterTree, conditionFilter), pageFilter, childrenId);
            // Year-range filters are added to measures unless the configured range is year, month
            // or day.
            if (!"year".equals(dateRange) && !"month".equals(dateRange) && !"day".equals(dateRange)) {
                setTBOrHBFilter(componentConfig, params);
            }
            // yoy参数处理
            if ("yoy".equals(barType)) {
                // Yoy year filtering applies only to Bar and Line. Other types just clear
                // yearGroup on the first dimension, which needs at least one dimension.
                if (!"Bar".equals(type) && !"Line".equals(type)) {
                    Map<String, Object> dimensionField = dimensionFields.get(0);
                    dimensionField.put("yearGroup", false);
                } else {
                    yearList = setYoYBarFilter(componentConfig, params);
                    // Descending string order equals numeric order for four-digit years.
                    Collections.sort(yearList, (s1, s2) -> s2.compareTo(s1));
                    // With more than two years, the gaps between the newest and oldest are filled.
                    // For example, [2023, 2020, 2019] gains 2022 and 2021 and is re-sorted to
                    // [2023, 2022, 2021, 2020, 2019]. Exactly two years, such as 2023 and 2020,
                    // stay as they are.
                    if (yearList.size() > 2) {
                        // 补全最大年与最小年之间缺失的年份
                        String yearMax = Util.null2String(yearList.get(0), "0");
                        String yearMin = Util.null2String(yearList.get(yearList.size() - 1), "0");
                        for (int i = Integer.parseInt(yearMax); i >= Integer.parseInt(yearMin); i--) {
                            if (!yearList.contains(StringUtil.vString(i))) {
                                yearList.add(StringUtil.vString(i));
                            }
                        }
                    }
                    Collections.sort(yearList, (s1, s2) -> s2.compareTo(s1));
                }
            }
            // 如果有预计算
            if (setDatasetGroup) {
                params.put("dimensionPostFields", dimensionFields);
                params.put("measurePostFields", measureFields);
                params.put("groupConditionDtoPost", params.get("filterTree"));
                params.remove("filterTree");
                if (dataset.containsKey("dataGroupFilter")) {
                    Map<String, Object> dataGroupFilter = (Map<String, Object>) dataset.get("dataGroupFilter");
                    // The null-handling flag is true unless the component's filterIsNull is
                    // exactly "false".
                    params.put("filterTree", QueryFilterBiz.analysisConfigFilter((Map<String, Object>) dataGroupFilter.get("filter"), null,
                            !"false".equals(Util.null2String(componentConfig.get("filterIsNull")))));
                }
            }
            // 统计后过滤
            if (isStatFilter) {
                Map<String, Object> groupConditionDtoPost = (Map<String, Object>) params.get("groupConditionDtoPost");
                groupConditionDtoPost = QueryFilterBiz.mergeTrees(groupConditionDtoPost, statFilter);
                params.put("groupConditionDtoPost", groupConditionDtoPost);
            }
            // endregion

            // 业务数据源
            if (sourceType == SourceType.BIZ) {
                originDatas = dataSetService.getChartDatas(params);
            } else {
                log.info("ebuilder-coms dataSetService build QueryDto params:{}", JSONUtil.stringify(params));
                QueryDto queryDto = null;
                // Gauges without a post filter, and any query with a post condition, use the list
                // builder; the rest use the grouped builder.
                if (onlyHasMeasureChart && !isStatFilter) {
                    queryDto = DwQueryBuilder.build4DataList(params, (sourceType == SourceType.FORM));
                } else if (Util.isNotEmpty(params.get("groupConditionDtoPost"))) {
                    queryDto = DwQueryBuilder.build4DataList(params, (sourceType == SourceType.FORM));
                } else {
                    queryDto = DwQueryBuilder.build(params, (sourceType == SourceType.FORM));
                }
                queryDto.setPermissionType(permissionType);
                // For ranking lists, setTopObj replaces the QueryDto's groupConditionDtoPost with
                // the top-N condition.
                setTopObj(queryDto, componentConfig);
                if (log.isInfoEnabled()) {
                    log.info("ebuilder-coms dataSetService queryDto:{}", JSONUtil.stringify(queryDto));
                }
                // The config filter, the page filter's "filter" entry and conditionFilter are all
                // applied as SQL where params on the QueryDto. A pageFilter that fails to parse
                // leaves pageFilterMap null.
                filters.add(componentConfig.get("filter"));
                Map pageFilterMap = null;
                try {
                    pageFilterMap = JSONUtil.parse(pageFilter, Map.class);
                } catch (Exception e) {
                }
                filters.add(MapUtils.getObject(pageFilterMap, "filter"));
                filters.add(conditionFilter);
                QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, filters.toArray());
                // 数据集过滤条件
                QueryFilterBiz.mergeConditionTree(dataset, queryDto.getConditionTrees(), conditionTreeDtoFilter);
                if(dynamicParamDto != null) {
                    queryDto.setDynamicParams(dynamicParamDto);
                }
                if (statChildren) {
                    // Child statistics return directly from ChartStatBiz, with no total and none
                    // of the parsing or reshaping below.
                    return new ChartResultDto(ChartStatBiz.getStatChildrenDatas(sourceType, convertQueryDto(queryDto), chartDataParamsDto.getNestedStopWatch(), componentConfig));
                } else {
                    if (isStatFilter) {
                        // With a post filter, rows come from the "list" entry of a list query, and
                        // this branch is checked before the gauge branch.
                        Map<String, Object> originResult = dataSetService.getListDatas(sourceType, queryDto);
                        originDatas = MapUtils.getListMapObject(originResult, "list");
                    } else if (onlyHasMeasureChart) {
                        // COUNT and aggregator-less stat fields are removed before the stat query.
                        // If none remain, the whole response becomes one case-insensitive row;
                        // otherwise rows come from the "fields" entry.
                        queryDto.getStatFields().removeIf(s -> s.getAggregator() == AggregatorType.COUNT || s.getAggregator() == null);
                        Map<String, Object> map = dataSetService.getStatDatas(sourceType, queryDto);
                        if (queryDto.getStatFields().size() == 0) {
                            originDatas = Lists.newArrayList(Util.getCaseInsensitiveMap(map));
                        } else {
                            originDatas = MapUtils.getListMapObject(map, "fields");
                        }
                    } else {
                        // 显示条数
                        showLimit(showLimit, sourceType, queryDto);

                        Map<String, Object> result = dataSetService.getChartDatasWithCount(sourceType, convertQueryDto(queryDto));
                        originDatas = MapUtils.getListMapObject(result, "data");
                        // The total reported to callers is the "count" entry of the grouped
                        // response.
                        chartResultDto.setTotal(Util.getIntValue(MapUtils.getObject(result, "count")));
                    }
                    if (log.isInfoEnabled()) {
                        log.info("ebuilder-coms dataSetService result:{}", JSONUtil.stringify(originDatas));
                    }
                }
            }
            // Read back from params, which the ordinary-path preparation may have filled.
            parentId = Util.null2String(params.get("parentId"));
        }

        // The message is a localized label with the given default text.
        if (null == originDatas) {
            throw new BusinessException(SystemEnv.getHtmlLabelName(127941, "数据源接口请求异常"));
        }
        // region 处理返回的数据
        if (onlyHasMeasureChart && !isStatFilter) {
            Map<String, Object> gaugeMeasure = measureFields.get(0);
            String aggregator = MapUtils.getString(gaugeMeasure, "aggregator");
            Map<String, Object> datum = originDatas.size() == 0 ? null : originDatas.get(0);
            String value = MapUtils.getString(datum, aggregator, "");
            return new ChartResultDto(Lists.newArrayList(MapUtils.of("value", value)));
        }
        // 处理统计后的数据
        if (Util.isNotEmpty(statFilter)) {
            datas = originDatas;
            if (onlyHasMeasureChart) {
                // 仪表盘
                String fieldAlias = measureFields.stream().map(dataField -> Util.null2String(dataField.get("fieldAlias"))).findFirst().get();
                datas = datas.stream().map(obj -> {
                    Map<String, Object> item = new HashMap<>();
                    item.put("value", obj.get(fieldAlias));
                    return item;
                }).collect(Collectors.toList());
            } else {
                // 获取维度
                List<String> dimensionFieldAlias = dimensionFields.stream().map(dataField -> Util.null2String(dataField.get("fieldAlias"))).collect(Collectors.toList());
                // List-valued dimensions become comma-joined names, with ids under alias + "_id".
                // For example, [{name:"A",id:"1"},{name:"B",id:"2"}] becomes "A,B" and "1,2". A
                // map value gives its single name and id.
                for (String dimensionField : dimensionFieldAlias) {
                    for (Map<String, Object> data : datas) {
                        if (data.get(dimensionField) instanceof List) {
                            // 多值维度拼接为逗号分隔的名称和id
                            List<Map<String, Object>> dimensionValueList = Optional.ofNullable((List<Map<String, Object>>) data.get(dimensionField)).orElse(new ArrayList<>());
                            String name = dimensionValueList.stream().map(dimensionValue -> Util.null2String(dimensionValue.get("name"))).collect(Collectors.joining(","));
                            String id = dimensionValueList.stream().map(dimensionValue -> Util.null2String(dimensionValue.get("id"))).collect(Collectors.joining(","));
                            data.put(dimensionField, name);
                            data.put(dimensionField + "_id", id);
                        } else if (data.get(dimensionField) instanceof Map) {
                            Map<String, Object> dimensionValueMap = Optional.ofNullable((Map<String, Object>) data.get(dimensionField)).orElse(new HashMap<>());
                            String name = Util.null2String(dimensionValueMap.get("name"));
                            String id = Util.null2String(dimensionValueMap.get("id"));
                            data.put(dimensionField, name);
                            data.put(dimensionField + "_id", id);
                        } else {
                            // The first non-empty plain value ends the scan for that dimension,
                            // leaving later rows of it as they are.
                            if (Util.isNotEmpty(data.get(dimensionField))) {
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // 业务数据源数据处理
            if (sourceType == SourceType.BIZ) {
                // Business-source rows use their own parser and skip the year-group reshaping.
                return new ChartResultDto(parseCrmGroupStatResultDatas(originDatas, dataFields));
            }
            // 解析返回的结果数据
            datas = parseGroupStatResultDatas(originDatas, dataFields, isSqlDataSet, isMap, parentId, displayNullValueAlias);
            // 按年显示维度
            Map<String, Object> yearGroupDimensionField = getYearGroupDimensionField(dimensionFields);
            if (null != yearGroupDimensionField) {
                // Yoy dimensions on these source types group rows by the full year value and add
                // unseen years to yearList. Without yoy dimensions, SQL-style and LOGIC sources
                // split year-prefixed values instead.
                if ((hasYoyDimension(componentConfig) && sourceType == SourceType.ETEAMS && yoyDimensions.size() > 0) ||
                        yoyDimensions.size() > 0 && sourceType == SourceType.LOGIC) {
                    datas = reformatETeamsYearGroupData(datas, yearGroupDimensionField, yearList, dimensionFields.get(0));
                } else if (yoyDimensions.size() == 0 &&
                        ((sourceType == SourceType.ETEAMS && ("sqlNew".equals(groupId) || "sql".equals(datasetType))) || sourceType == SourceType.LOGIC)) {
                    // 逻辑数据源单独配置ETeam数据集的同比的年应当和E-Teams一致
                    datas = reformatLogicAndSqlNewYoyData(datas, yearGroupDimensionField, yearList);
                }
                // Final per-year formatting uses the first dimension and first measure, so both
                // lists must be non-empty here.
                datas = praseYearGroupDatas(datas, dimensionFields.get(0), false, yearList, measureFields.get(0));
            }
        }
        // endregion
        chartResultDto.setDatas(datas);
        return chartResultDto;
    }

    /**
     * Acts only for an enabled "after" limit over "all" data on LOGIC sources, where paging is set
     * so that only the last count rows are fetched. For example, total 12000 and count 3000: 9000
     * is not below 3000, so page 2 of size 9000 returns rows 9001 to 12000. Total 5000 and count
     * 3000: 2000 is below 3000, so page 1 of size 5000 returns everything.
     */
    private void showLimit(Map<String, Object> showLimit, SourceType sourceType, QueryDto queryDto) {
        // 限制查看数据的方式
        if (Util.isNotEmpty(showLimit)) {
            String limit = Util.null2String(showLimit.get("limit"));
            boolean enableLimit = Boolean.parseBoolean(limit);
            if (enableLimit) {
                boolean isAfter = Util.null2String(showLimit.get("type")).equals("after");
                boolean isAll = Util.null2String(showLimit.get("scope")).equals("all");
                if (isAfter && isAll && sourceType == SourceType.LOGIC) {
                    // 获取全部数量
                    Map<String, Object> countData = dataSetService.getCountData(sourceType, queryDto);
                    int totalCount = Util.getIntValue(countData.get("totalCount"));
                    // 配置后的数量
                    int afterCount = Util.getIntValue(showLimit.get("count"), 5000);
                    // 最多支持查询5000条数据
                    afterCount = Math.min(5000, afterCount);
                    // 如果总数-配置数量 < 配置数量，直接显示所有数据
                    boolean needTotal = totalCount - afterCount < afterCount;
                    int pageSize = needTotal ? totalCount : totalCount - afterCount;
                    queryDto.setPageSize(pageSize);
                    queryDto.setPageNo(needTotal ? 1 : 2);
                }
            }
        }
    }

    /**
     * Passes a null yearList to the full overload.
     */
    private List<Map<String, Object>> reformatLogicAndSqlNewYoyData(List<Map<String, Object>> data, Map<String, Object> yearDimension) {
        return reformatLogicAndSqlNewYoyData(data, yearDimension, null);
    }

    /**
     * Nests rows by the year prefix of the year dimension. For example, "2023-05" goes to bucket
     * {year:"2023", detail:[...]} with the field rewritten to "05", and a plain "2023" stays
     * "2023". Buckets appear in first-seen order, and null data returns null.
     */
    private List<Map<String, Object>> reformatLogicAndSqlNewYoyData(List<Map<String, Object>> data, Map<String, Object> yearDimension, List<String> yearList) {
        if (null == data) {
            return null;
        }
        String dateRange = Util.null2String(yearDimension.get("dateRange"));
        boolean isYoyYear = "year".equals(dateRange) && MapUtils.getBoolean(yearDimension, "yearGroup", false);
        boolean isYoySeason = "season".equals(dateRange) && MapUtils.getBoolean(yearDimension, "yearGroup", false);//不用额外剔除
        // 记录同比每个年的list
        Map<String, Map<String, Object>> yearSet = new HashMap<>();
        ArrayList<Map<String, Object>> newData = new ArrayList<>();
        String fieldAlias = yearDimension.get("fieldAlias").toString();
        // 当前年，当前月的，数据
        for (Map<String, Object> datum : data) {
            String yearMon = datum.get(fieldAlias).toString();
            String[] split = yearMon.split("-");
            if (split.length >= 1) {
                String year = split[0];
                if (split.length > 1) {
                    datum.put(fieldAlias, split[1]);
                } else {
                    datum.put(fieldAlias, year);
                }
                // computeIfAbsent also appends each new bucket to newData, so the returned list
                // and the lookup map share the same bucket objects.
                Map<String, Object> yearDetailMap = yearSet.computeIfAbsent(year, k -> {
                    HashMap<String, Object> resultData = new HashMap<String, Object>() {
                        {
                            put("year", k);
                            // 初始化detail为空列表
                            put("detail", new ArrayList<>());
                        }
                    };
                    newData.add(resultData);
                    return resultData;
                });
                List<Map<String, Object>> detailLists = (ArrayList<Map<String, Object>>) yearDetailMap.get("detail");
                detailLists.add(datum);
            }
        }
        // 拆分成用户预期的结构
        if (isYoyYear) {
            // 这种情况下，是按年，按年比较，对于同比是后者需要向前者借一年数据
            for (Map<String, Object> datum : data) {
                String yearMon = datum.get(fieldAlias).toString();
                String[] split = yearMon.split("-");
                if (split.length >= 1) {
                    // 年->月->数值
                    String year = split[0];
                    if (split.length > 1) {
                        datum.put(fieldAlias, split[1]);
                    } else {
                        datum.put(fieldAlias, year);
                    }
                    // 记录数据
                    // 对于同比是后者需要向前者借一年数据
                    String lastYear = Util.null2String(Util.getIntValue(yearMon) + 1);
                    if (yearSet.containsKey(lastYear)) {
                        Map<String, Object> yearDetailMap = yearSet.get(lastYear);
                        List<Map<String, Object>> detailLists = (ArrayList<Map<String, Object>>) yearDetailMap.get("detail");
                        detailLists.add(datum);
                    }
                }
            }

            // The caller's yearList is sorted ascending in place and its earliest year removed,
            // and only buckets for the remaining years are returned. For example, [2023, 2022,
            // 2021] keeps the 2022 and 2023 buckets.
            if (Util.isNotEmpty(yearList)) {
                // 对于year，一个年限可以不用去获取两年前的数据
                yearList.sort(Comparator.comparingInt(Util::getIntValue));
                yearList.remove(0);
                return newData.stream().filter(d -> yearList.contains(d.get("year"))).collect(Collectors.toList());
            }
        }
        return newData;
    }

    /**
     * True when componentConfig has a non-empty yoyDimensions list; a missing key counts as empty.
     */
    private static boolean hasYoyDimension(Map<String, Object> componentConfig) {
        List<Map<String, Object>> yoyDimensions = (List<Map<String, Object>>) MapUtils.getObject(componentConfig, "yoyDimensions", Collections.emptyList());
        return yoyDimensions.size() > 0;
    }

    /**
     * A missing yearGroup counts as "false", so only fields explicitly marked true qualify;
     * returns null when none are.
     */
    private static Map<String, Object> getYearGroupDimensionField(List<Map<String, Object>> dimensionFields) {
        for (Map<String, Object> dimensionField : dimensionFields) {
            if (BooleanUtils.toBoolean(Util.null2String(dimensionField.get("yearGroup"), Boolean.FALSE.toString()))) {
                return dimensionField;
            }
        }
        return null;
    }

    /**
     * Groups rows by the year dimension's full value into buckets with year, detail and an empty
     * value for the non-year field. Each year not yet in yearList is appended to it, so yearList
     * must be non-null. Buckets come from a HashMap, so their order is not tied to row order.
     */
    private static List<Map<String, Object>> reformatETeamsYearGroupData(List<Map<String, Object>> datas, Map<String, Object> yearDimension, List<String> yearList, Map<String, Object> nonYearGroupField) {
        if (CollectionUtils.isEmpty(datas) || MapUtils.isEmpty(yearDimension)) {
            return datas;
        }
        String fieldAlias = yearDimension.get("fieldAlias").toString();

        List<Map<String, Object>> listData = new ArrayList<>();
        Map<String, HashMap<String, Object>> yearMap = new HashMap<>();
        for (Map<String, Object> data : datas) {
            String year = data.get(fieldAlias).toString();
            HashMap<String, Object> yearMapData = yearMap.computeIfAbsent(year, k -> {
                if (!yearList.contains(year)) {
                    yearList.add(year);
                }
                return new HashMap<>();
            });
            String nonYearfieldAlias = nonYearGroupField.get("fieldAlias").toString();
            yearMapData.put(nonYearfieldAlias, "");
            yearMapData.put("year", year);
            if (!yearMapData.containsKey("detail")) {
                yearMapData.put("detail", new ArrayList<>());
            }
            // The non-year field's "_id" entry is removed from each row before the row goes into
            // its bucket's detail.
            data.remove(nonYearfieldAlias + "_id");
            ((ArrayList<Map<String, Object>>) yearMapData.get("detail")).add(data);
        }
        listData.addAll(yearMap.values());
        listData.removeIf(datum -> datum.size() == 0);
        return listData;
    }

    /**
     * 给所有指标设置同比或环比条件
     *
     * @param componentConfig
     * @param params
     */
    private void setTBOrHBFilter(Map<String, Object> componentConfig, JSONObject params) {
        // region 同比-获取同比日期
        List<Map<String, Object>> dimensions = (List<Map<String, Object>>) componentConfig.get("dimensions");
        // The first configured dimension is the date field the year range is applied to; without
        // dimensions nothing changes.
        if (Util.isEmpty(dimensions)) {
            return;
        }
        Map<String, Object> dimensionConfig = dimensions.get(0);
        // 格式化类型，默认3
        String formatType = Util.null2String(dimensionConfig.get("formatType"), "3");
        // endregion

        List<Map<String, Object>> measureFields = (List<Map<String, Object>>) params.get("measureFields");
        // Only measureFields are processed, so gauges that sent statFields are untouched.
        if (Util.isEmpty(measureFields)) {
            return;
        }
        for (Map<String, Object> measureField : measureFields) {
            if (measureField.containsKey("calculationFields")) {
                List<Map<String, Object>> calculationFields = (List<Map<String, Object>>) measureField.get("calculationFields");
                for (Map<String, Object> calculationField : calculationFields) {
                    String baseDate = Util.null2String(calculationField.get("baseDate"));
                    // Only calculation fields with a baseDate of four or more characters get a
                    // range, built from its first four characters. For example, "2023-06-30" gives
                    // "2023", covering 2023-01-01 00:00:00 to 2023-12-31 23:59:59 in the
                    // dimension's formatType.
                    if (baseDate.length() >= 4) {
                        // 取年
                        baseDate = baseDate.substring(0, 4);
                        Map<String, Object> filterMap = new HashMap<>();
                        String fieldId = Util.null2String(dimensionConfig.get("id"));
                        // 同比的是主维度
                        filterMap.put("isParent", false);
                        filterMap.put("id", fieldId);
                        filterMap.put("fieldName", Util.null2String(dimensionConfig.get("name")));
                        filterMap.put("fieldType", Util.null2String(dimensionConfig.get("type")));
                        filterMap.put("objId", Util.null2String(dimensionConfig.get("objId")));
                        filterMap.put("compType", Util.null2String(dimensionConfig.get("compType")));
                        filterMap.put("type", "condition");
                        filterMap.put("formatType", formatType);
                        Map<String, Object> condition = new HashMap<>();
                        condition.put("func", FuncType.RANGE.value());
                        condition.put("value", Arrays.asList(
                                // 当年的起止时间
                                QueryFilterBiz.joinDate(baseDate, "01", "01", "00", "00", "00", formatType),
                                QueryFilterBiz.joinDate(baseDate, "12", "31", "23", "59", "59", formatType)
                        ));
                        filterMap.put("conditions", condition);

                        Map<String, Object> filterTree = (Map<String, Object>) measureField.get("filterTree");
                        // The single condition is wrapped by mergeTrees and parsed with the
                        // null-handling flag true before it is attached.
                        filterMap = QueryFilterBiz.analysisConfigFilter(QueryFilterBiz.mergeTrees(filterMap), null, true);
                        // An existing tree gets the new node appended to its datas under the root
                        // key as parentNode; otherwise the node becomes the tree. Each qualifying
                        // calculation field adds one more node.
                        if (filterTree != null && filterTree.size() > 0) {
                            String parentNode = Util.null2String(filterTree.get("key"));
                            filterMap.put("parentNode", parentNode);
                            List<Map<String, Object>> filterDatas = (List<Map<String, Object>>) filterTree.get("datas");
                            filterDatas.add(filterMap);
                        } else {
                            filterTree = filterMap;
                        }
                        measureField.put("filterTree", filterTree);
                    }
                }
            }
        }
    }

    /**
     * 仅排行榜支持
     * 有topObj -> List<Map>
     * 存在即应当生效
     *
     * @param queryDto
     * @param componentConfig
     */
    private void setTopObj(QueryDto queryDto, Map<String, Object> componentConfig) {
        // Uses the configured type, not a request chartType, and only the first topObj entry. A
        // collection value contributes its first item's id; any other value goes through
        // VariableParserBiz.parse.
        if (componentConfig.get("topObj") instanceof List && "RankingList".equals(componentConfig.get("type"))) {
            List<Map<String, Object>> topObjs = (List<Map<String, Object>>) componentConfig.get("topObj");
            if (topObjs.size() == 0) {
                return;
            }
            Map<String, Object> topObj = topObjs.get(0);
            Map<String, Object> value = (Map<String, Object>) topObj.get("value");
            // 多个维度只取第一个
            GroupFieldsDto groupField = queryDto.getGroupFields().get(0);
            String func = Util.null2String(value.get("func"));
            String topValue = "";
            if (value.get("value") instanceof Collection) {
                List<Map<String, Object>> values = (List<Map<String, Object>>) value.get("value");
                if (values.size() > 0) {
                    topValue = Util.null2String(values.get(0).get("id"));
                }
            } else {
                topValue = VariableParserBiz.parse(Util.null2String(value.get("value")));
            }
            ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
            conditionTreeDto.setCompareType(func);
            conditionTreeDto.setConditionId(groupField.getFieldName());
            conditionTreeDto.setConditionType(groupField.getFieldType());
            conditionTreeDto.setConditionValue(topValue);
            conditionTreeDto.setFieldAlias(groupField.getFieldAlias());
            conditionTreeDto.setIsParent(false);
            conditionTreeDto.setObjId(groupField.getObjId());
            ConditionTreeDto parent = new ConditionTreeDto();
            parent.setIsParent(true);
            parent.setConditionList(Collections.singletonList(conditionTreeDto));
            // Replaces any existing post-aggregation condition on the QueryDto with this
            // single-condition parent and turns on ranking.
            queryDto.setGroupConditionDtoPost(parent);
            queryDto.setNeedRank(true);
        }
    }

    /**
     * Returns fixed sample chart JSON built from localized labels: "gauge" and "funnel" get their
     * own shapes, and any other type, including null, gets the two-series bar sample.
     */
    @Override
    public JSONObject getExternalDataDemo(String type) {
        String dealing = SystemEnv.getHtmlLabelName(21351, "处理中");
        String total = SystemEnv.getHtmlLabelName(189548, "总量");
        String count = SystemEnv.getHtmlLabelName(56276, "统计");
        String completionRate = SystemEnv.getHtmlLabelName(160543, "完成率");

        // The bar sample has two series over four localized category names, with each data point's
        // name matching a category.
        String str = "{\"legend\":{\"data\":[\"" + dealing + "\",\"" + total + "\"]},\"xAxis\":{\"type\":\"category\",\"data\":[\"" + SystemEnv.getHtmlLabelName(208799, "李一") + "\",\"" + SystemEnv.getHtmlLabelName(208796, "陈维") + "\",\"" + SystemEnv.getHtmlLabelName(208797, "杜量") + "\",\"" + SystemEnv.getHtmlLabelName(208798, "肖一") + "\"]},\"series\":[{\"name\":\"" + dealing + "\",\"type\":\"bar\",\"data\":[{\"value\":30,\"name\":\"" + SystemEnv.getHtmlLabelName(208799, "李一") + "\"},{\"value\":40,\"name\":\"" + SystemEnv.getHtmlLabelName(208796, "陈维") + "\"},{\"value\":57,\"name\":\"" + SystemEnv.getHtmlLabelName(208797, "杜量") + "\"},{\"value\":70,\"name\":\"" + SystemEnv.getHtmlLabelName(208798, "肖一") + "\"}]},{\"name\":\"" + total + "\",\"type\":\"bar\",\"data\":[{\"value\":98.5,\"name\":\"" + SystemEnv.getHtmlLabelName(208799, "李一") + "\"},{\"value\":78.55,\"name\":\"" + SystemEnv.getHtmlLabelName(208796, "陈维") + "\"},{\"value\":100.405,\"name\":\"" + SystemEnv.getHtmlLabelName(208797, "杜量") + "\"},{\"value\":99,\"name\":\"" + SystemEnv.getHtmlLabelName(208798, "肖一") + "\"}]}]}";
        if ("gauge".equals(type)) {
            str = "{\"series\":[{\"name\":\"" + count + "\",\"data\":[{\"value\":50,\"name\":\"" + completionRate + "\"}]}]}";
        } else if ("funnel".equals(type)) {
            str = "{\"legend\":{\"data\":[\"A\",\"B\",\"C\"]},\"series\":[{\"name\":\"" + count + "\",\"data\":[{\"value\":100,\"name\":\"A\"},{\"value\":80,\"name\":\"B\"},{\"value\":60,\"name\":\"C\"},{\"value\":40,\"name\":\"D\"},{\"value\":20,\"name\":\"E\"}]}]}";
        }
        return JSONObject.parseObject(str);
    }
}
