/*
 * Builds chart data for a page component from its stored or supplied configuration. The public
 * getData overloads and getDataByPage all feed one private getData. That method first applies the
 * page filter to the config and handles gauge charts separately. It then turns the config into
 * dimension and measure field maps and picks a query path: SQL datasets, BIZ sources or the
 * query-builder path. It runs the query through the dataset service and parses the rows. The
 * helpers below it reshape rows into per-year buckets for year-over-year charts, add date-range
 * filters for calculated measures, set a top-N ranking condition and return demo JSON.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dto.ChartResultDto;
import com.zalmevel.ebuilder.coms.dev.base.dto.CommonRequestDto;
import com.zalmevel.ebuilder.coms.dev.base.service.ChartService;
import com.zalmevel.ebuilder.coms.dev.base.service.DigitalPanelService;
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
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see ChartService
 */
@Service
public class ChartServiceImpl extends BaseServiceImpl implements ChartService {
    private static final Logger log = LoggerFactory.getLogger(ChartServiceImpl.class);
    /**
     * Taken from the proxy once in the constructor and used for every query below; it is not
     * injected by field.
     */
    private DataSetService dataSetService;

    /**
     * Used only for the "Gauge" chart type, which skips the whole dataset pipeline of the private
     * getData.
     */
    @Autowired
    private DigitalPanelService digitalPanelService;

    public ChartServiceImpl(DataSetServiceProxy dataSetServiceProxy) {
        this.dataSetService = dataSetServiceProxy.getProxy();
    }

    /**
     * Passes a null condition-tree string and null custom params, so the result is the unpaged row
     * list of the full query.
     */
    @Override
    public List<Map<String, Object>> getData(Long pageId, String compId, String filterFields, String pageFilter,
		String conditionComIds, String childrenId, DateType dateType, String chartType, String permissionType) {
		return getData(pageId, compId, filterFields, pageFilter, conditionComIds, childrenId, dateType, chartType, permissionType, null, null);
	}

    @Override
    public List<Map<String, Object>> getData(Long pageId, String compId, String filterFields, String pageFilter,
		String conditionComIds, String childrenId, DateType dateType, String chartType, String permissionType, 
		String conditionTreeDtoFilter) {
    	// The JSON string becomes a ConditionTreeDto, which is later merged into the query's
    	// condition trees by mergeConditionTree. The config is loaded by page and component id,
    	// and only the rows are returned, not the total.
    	ConditionTreeDto conditionTreeDto = JSONUtil.convertMapToBean(JSONUtil.parse(conditionTreeDtoFilter, Map.class), ConditionTreeDto.class);
        return getData(getComponentConfig(pageId, compId), null, filterFields, pageFilter, conditionComIds, childrenId,
                dateType, chartType, permissionType, conditionTreeDto, null, null, null).getDatas();
    }

    @Override
    public List<Map<String, Object>> getData(Long pageId, String compId, String filterFields, String pageFilter,
                                             String conditionComIds, String childrenId, DateType dateType, String chartType,
                                             String permissionType, String conditionTreeDtoFilter, String dsQueryCustomParams) {
        // Same as the overload above, but the custom-params JSON is passed through to
        // addDsQueryCustomParams on the query-builder path.
        ConditionTreeDto conditionTreeDto = JSONUtil.convertMapToBean(JSONUtil.parse(conditionTreeDtoFilter, Map.class), ConditionTreeDto.class);
        return getData(getComponentConfig(pageId, compId), null, filterFields, pageFilter, conditionComIds, childrenId,
                dateType, chartType, permissionType, conditionTreeDto, null, null, dsQueryCustomParams).getDatas();
    }

    @Override
    public List<Map<String, Object>> getData(Long pageId, String compId, DimType dimType, String filterFields,
                                             String pageFilter, String childrenId, DateType dateType, String permissionType) {
        // dimType only matters for "Map" charts, where it names the config key that holds the
        // single dimension.
        return getData(getComponentConfig(pageId, compId), dimType, filterFields, pageFilter, childrenId, dateType, permissionType);
    }

    @Override
    public List<Map<String, Object>> getData(Map<String, Object> componentConfig, String filterList,
                                             String pageFilter, String childrenId, DateType dateType, String permissionType) {
        // Works on a config map the caller already holds, so no lookup by page id happens.
        // conditionComIds, chartType and paging are all null.
        return getData(componentConfig, null, filterList, pageFilter, null, childrenId,
                dateType, null, permissionType, null, null, null, null).getDatas();
    }

    @Override
    public List<Map<String, Object>> getData(Map<String, Object> componentConfig, String filterList, String pageFilter,
                                             String childrenId, DateType dateType, String permissionType, String dsQueryCustomParams) {
        // Same as the overload above, plus custom dataset query params.
        return getData(componentConfig, null, filterList, pageFilter, null, childrenId,
                dateType, null, permissionType, null, null, null, dsQueryCustomParams).getDatas();
    }

    @Override
    public List<Map<String, Object>> getData(Map<String, Object> componentConfig, DimType dimType, String filterList,
                                             String pageFilter, String childrenId, DateType dateType, String permissionType) {
        // Variant with a caller-supplied config and a dimType, for Map charts.
        return getData(componentConfig, dimType, filterList, pageFilter, null, childrenId,
                dateType, null, permissionType, null, null, null, null).getDatas();
    }


    /**
     * Returns the whole ChartResultDto, so the total from the counting query is available to paged
     * callers.
     */
    @Override
    public ChartResultDto getDataByPage(CommonRequestDto commonRequestDto) {
    	ConditionTreeDto conditionTreeDto = Util.isNotEmpty(commonRequestDto) ? JSONUtil.convertMapToBean(JSONUtil.parse(commonRequestDto.getConditionTreeFilter(), Map.class), ConditionTreeDto.class) : null;
        // When the request is a run, the stored config for page and component is loaded. Otherwise
        // the layout config carried in the request is used as is.
        Map<String, Object> componentConfig = commonRequestDto.isRun() ? getComponentConfig(commonRequestDto.getPageId(), commonRequestDto.getCompId()) :
                commonRequestDto.getLayoutCompConfig();
        // pageNo and pageSize are passed here, unlike the other overloads, so paging applies
        // instead of the 5000-row default.
        return getData(componentConfig, null, commonRequestDto.getFilter(), commonRequestDto.getPageFilter(),
                commonRequestDto.getConditionComId(), commonRequestDto.getChildrenId(), commonRequestDto.getDateType(),
                commonRequestDto.getChartType(), commonRequestDto.getPermissionType(), conditionTreeDto, commonRequestDto.getPageNo(),
                commonRequestDto.getPageSize(), null);
    }

    /**
     * @param pageNo   非分页的 pageNo 给 null
     * @param pageSize 非分页的 pageSize 给 null
     */
    private ChartResultDto getData(Map<String, Object> componentConfig, DimType dimType, String filterList,
				 String pageFilter, String conditionComIds, String childrenId, DateType dateType, String chartType, String permissionType, 
				 ConditionTreeDto conditionTreeDtoFilter, Integer pageNo, Integer pageSize, String dsQueryCustomParams) {

        // Called before any key of componentConfig is read, so everything below works on the
        // config as adjusted for pageFilter.
        overrideConfigFilter(componentConfig, pageFilter);

        String type = Util.null2String(componentConfig.get("type"));
        // A non-null chartType from the caller wins over the type stored in the config. Every type
        // check below, including Gauge and Map, uses this value.
        if (chartType != null)
            type = Util.null2String(chartType);
        String barType = Util.null2String(componentConfig.get("barType"));
        // Gauges are delegated whole and wrapped in a result that has no total.
        if ("Gauge".equals(type)) {
            return new ChartResultDto(digitalPanelService.getData4Gauge(componentConfig, filterList, pageFilter, conditionComIds, permissionType, conditionTreeDtoFilter));
        }

        boolean isEmpty = Util.isEmpty(componentConfig.get("dataset"));
        if (isEmpty) {
            // A config without a dataset gives an empty result instead of an error.
            return new ChartResultDto();
        }

        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
        String datasetId = Util.null2String(dataset.get("id"));
        String groupId = Util.null2String(dataset.get("groupId"));
        String datasetType = Util.null2String(dataset.get("datasetType"));
        // Enum valueOf needs the exact constant name. Any other string, including an empty one,
        // throws IllegalArgumentException.
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));

        Dataset datasetDto = new Dataset(datasetId, sourceType, groupId, dataGroupMemoTime);

        // Case-insensitive match on "sql" only. A groupId of "sqlNew" does not match, so it goes
        // to the query-builder path, where it is handled by its own checks.
        boolean isSqlDataSet = "sql".equalsIgnoreCase(groupId);
        // When true, the query-builder path returns detail rows from ChartStatBiz early and skips
        // the count query and parsing.
        boolean statChildren = false;
        List<Map<String, Object>> dimensionFields = new ArrayList<>();
        List<Map<String, Object>> measureFields = new ArrayList<>();
        List<Map<String, Object>> dataFields = new ArrayList<>();
        List<Map<String, Object>> yoyDimensions = Collections.emptyList();
        // Collects the per-measure filter configs. The config filter, the page filter and the
        // condition filter are appended later, and all of them go to
        // buildSqlWhereParamsWithQueryDto together.
        List<Object> filters = new ArrayList<>();
        // Holds the shortKeys of measures whose chart type is listed in displayNullValueChartType.
        // The list is handed to the result parser.
        List<String> displayNullValueAlias = new ArrayList<>();

        // Keeps the configured dateRange of the last dimension processed, before any dateType
        // override. The check before setTBOrHBFilter reads it, so it decides whether the base-date
        // range filters are added.
        String dateRange = "";

        boolean isMap = "Map".equals(type);
        if (isMap) {
        	// A Map chart reads exactly one dimension config, keyed by dimType.value(). dimType
        	// must therefore be non-null whenever the type is "Map".
        	Map<String, Object> dimFieldConfig = (Map<String, Object>) componentConfig.get(dimType.value());
        	if (dimFieldConfig != null) {
        		Map<String, Object> dimensionField = getGroupField(dimFieldConfig);
                dimensionField.put("fieldGroup", "dimension");
                dateRange = Util.null2String(dimensionField.get("dateRange"));

                if (dateType != null) {
                    // A caller-given DateType replaces the field's dateRange with the enum
                    // constant name. The local dateRange keeps the configured value.
                    dimensionField.put("dateRange", dateType.name());
                }
                dimensionFields.add(dimensionField);
                dataFields.add(dimensionField);
        	}

            Map<String, Object> measureConfig = (Map<String, Object>) componentConfig.get("statisticsField");
            if (measureConfig != null) {
                Map<String, Object> measureField = getStatField(measureConfig);
                measureField.put("fieldGroup", "measure");
                dataFields.add(measureField);

                if ("COUNT".equalsIgnoreCase(Util.null2String(measureConfig.get("aggregator")))) {
                    // Only COUNT measures get decimalLength copied onto the field, as an int.
                    measureField.put("decimalLength", Util.getIntValue(measureConfig.get("decimalLength")));
                }

                measureFields.add(measureField);
            }
        } else {
            List<Map<String, Object>> dimensionConfig = (List<Map<String, Object>>) componentConfig.get("dimensions");
            if (dimensionConfig != null) {
                // 同比时加入参数化维度
                yoyDimensions = (List<Map<String, Object>>) MapUtils.getObject(componentConfig, "yoyDimensions", Collections.emptyList());
                // Appends into the list held by componentConfig itself. The yoy dimensions then
                // follow the configured ones and go through the same loop.
                dimensionConfig.addAll(yoyDimensions);
                if(dimensionConfig.size()>0){
                	// Only the first dimension decides detail mode. Boolean.valueOf is true only
                	// for "true" in any case, and anything else, including an empty string, gives
                	// false.
                	statChildren = Boolean.valueOf(Util.null2String(dimensionConfig.get(0).get("statChildren")));
                }
                for (Map<String, Object> dimension : dimensionConfig) {
                    Map<String, Object> dimensionField = getGroupField(dimension);
                    dimensionField.put("fieldGroup", "dimension");
                    dateRange = Util.null2String(dimensionField.get("dateRange"));

                    if (dateType != null) {
                        dimensionField.put("dateRange", dateType.name());
                    }

                    // Clearing yearGroup for chart types other than Bar and Line means
                    // getYearGroupDimensionField finds no field later, so those charts skip year
                    // reshaping.
                    if (!("Bar".equals(type) || "Line".equals(type))) {
                        // 非柱图和折线图，不需要做同比中的分组操作
                        dimensionField.put("yearGroup", false);
                    }


                    // Both the field and the local dateRange are rewritten. For example, a
                    // configured "singleMonth" becomes "month" even if a dateType was applied just
                    // above, and the later year/month/day check then skips setTBOrHBFilter.
                    if ("yoy".equals(barType) && sourceType == SourceType.ETEAMS && ("sqlNew".equals(groupId) || "sql".equals(datasetType))) {
                        // ETEAMS的sql类型的同比,单月/单季度维度转为月/季度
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
            if (measureConfig != null) {
                for (Map<String, Object> measure : measureConfig) {
                	String isDimension = Util.null2String(measure.get("isDimension"));
                	// The string "true" marks a measure entry that is really an extra dimension.
                	// It joins the dimension lists, and its filters are not collected.
                	if("true".equals(isDimension)) {// 扩展维度字段
                		  Map<String, Object> dimensionField = getGroupField(measure);
                		  dimensionField.put("fieldGroup", "dimension");

                		  dataFields.add(dimensionField);
                		  dimensionFields.add(dimensionField);
                	} else {
                		Map<String, Object> measureField = getStatField(measure);
                        measureField.put("fieldGroup", "measure");

                        dataFields.add(measureField);
                        measureFields.add(measureField);
                        // A measure without filters adds a null entry here.
                        filters.add(measure.get("filters"));

                        // The chart type is lowercased before the lookup, but the measure's
                        // composeChart value is matched as stored.
                        if (displayNullValueChartType.contains(type.toLowerCase())
                                || displayNullValueChartType.contains(Util.null2String(measure.get("composeChart")))) {
                            displayNullValueAlias.add(Util.null2String(measure.get("shortKey")));
                        }
                	}
                }
            }
            // Scatter charts add the colour setting as an extra dimension and the size setting as
            // an extra measure with its filters, after all the configured measures.
            if ("Scatter".equals(type)) {
            	Map<String, Object> scatterColor = (Map<String, Object>) componentConfig.get("scatterColor");
               	if (Util.isNotEmpty(scatterColor)) {
               		Map<String, Object> dimensionField = getGroupField(scatterColor);
               		dimensionField.put("fieldGroup", "dimension");
               		dataFields.add(dimensionField);
               		dimensionFields.add(dimensionField);
               	}
            	
            	Map<String, Object> scatterSize = (Map<String, Object>) componentConfig.get("scatterSize");
           		if (Util.isNotEmpty(scatterSize)) {
           			Map<String, Object> measureField = getStatField(scatterSize);
            		measureField.put("fieldGroup", "measure");
            		dataFields.add(measureField);
            		measureFields.add(measureField);
            		filters.add(scatterSize.get("filters"));
           		}
            }
        }

        // The non-paged overloads pass null here, and the second argument is the fallback, giving
        // page 1 with 5000 rows.
        pageNo = Util.getIntValue(pageNo, 1);
        pageSize = Util.getIntValue(pageSize, 5000);

        // A showLimit with limit "true" (any case) replaces the page size with its count, falling
        // back to 5000. This happens even when the caller asked for a page size.
        Map<String, Object> showLimit = (Map<String, Object>) componentConfig.get("showLimit");
        if (Util.isNotEmpty(showLimit)) {
            String limit = Util.null2String(showLimit.get("limit"));
            if (Boolean.parseBoolean(limit)) {
                pageSize = Util.getIntValue(showLimit.get("count"), 5000);
            }
        }

        //调用统计接口
        ChartResultDto chartResultDto = new ChartResultDto();
        String parentId = "";
        List<String> yearList = new ArrayList<>();
        List<Map<String, Object>> originDatas;
        if (isSqlDataSet) {
            // The SQL path sends only pageSize, with no pageNo and no total. parentId stays empty.
            Map<String, Object> params = getSqlBaseParams(componentConfig);
            params.put("pageSize", pageSize);
            fillFilter4Sql(params, componentConfig, filterList, pageFilter);
            originDatas = dataSetService.getSqlDatas(params);
            // Year-over-year and month-over-month adjustments for SQL datasets are applied to the
            // fetched rows using the field lists built above.
            SqlDatasetUtil.handleSqlDatas4YoyAndMom(originDatas, params, measureFields, dimensionFields, dataFields);
        } else {
            List<Map<String, Object>> filterFields = new ArrayList<>();
            Map<String, Object> filterTree = new HashMap<>();
            Map<String, Object> conditionFilter = new HashMap<>();
            // fillFilter fills the three new containers in place. filterFields, filterTree and
            // conditionFilter are read only after this call.
            fillFilter(filterFields, filterTree, conditionFilter,
                    componentConfig, filterList, true, new JSONObject(), datasetDto);

            if ("sqlNew".equals(groupId) || "sql".equals(datasetType)) {
                // For sqlNew or sql-typed datasets the page filter is rewritten against the
                // condition filter and the filter tree before it is sent with the query.
                pageFilter = deduplicatePlaceholder(conditionFilter, filterTree, pageFilter);
            }

            JSONObject params = getBaseParams(componentConfig);
            params.put("pageSize", pageSize);
            params.put("dimensionFields", dimensionFields);
            params.put("measureFields", measureFields);
            params.put("statCount", "true");
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            // The config filter tree and the condition filter become one tree here, and the page
            // filter and childrenId are added to the same params.
            setParamsFilter(params, filterFields, QueryFilterBiz.mergeTrees(new Map[]{filterTree, conditionFilter}), pageFilter, childrenId);

           //日期范围不是年、月、日时,按计算字段的基准日期设置同比环比过滤
           if(!"year".equals(dateRange) && !"month".equals(dateRange)&& !"day".equals(dateRange)) {
        	   // Reached for any dateRange other than year, month or day, such as "season" or ""
        	   // when there are no dimensions. It adds a base-date year range to calculated
        	   // measures.
        	   setTBOrHBFilter(componentConfig,params);
           }
            
            // 柱图和折线图同比
            if ("yoy".equals(barType)) {
                if ("Bar".equals(type) || "Line".equals(type)) {
                    // yearList is set only on this branch. Elsewhere it stays empty until the
                    // year grouping adds the years it finds.
                    yearList = setYoYBarFilter(componentConfig, params);
                    // 年份列表倒序排序
                    Collections.sort(yearList, (str1, str2) -> str2.compareTo(str1));
                    // Gaps are filled only when there are more than two years. For example,
                    // ["2023","2020","2019"] gains "2022" and "2021", and the second sort gives
                    // 2023 down to 2019. The string comparison orders four-digit years the same as
                    // numbers.
                    if (yearList.size() > 2) {
                        // 补齐最大与最小年份之间缺少的年份
                        String yearMax = Util.null2String(yearList.get(0), "0");
                        String yearMin = Util.null2String(yearList.get(yearList.size() - 1), "0");
                        // Integer.parseInt throws NumberFormatException if the first or last year
                        // is not numeric.
                        for (int i = Integer.parseInt(yearMax); i >= Integer.parseInt(yearMin); i--) {
                            if (!yearList.contains(StringUtil.vString(i))) {
                                yearList.add(StringUtil.vString(i));
                            }
                        }
                    }
                    // 年份列表倒序排序
                    Collections.sort(yearList, (str1, str2) -> str2.compareTo(str1));
                } else {
                    // 非柱图和折线图，不需要做同比中的分组操作
                    Map<String, Object> dimensionField = dimensionFields.get(0);
                    // At least one dimension is required here; an empty list throws
                    // IndexOutOfBoundsException.
                    dimensionField.put("yearGroup", false);
                }
            }


            if (sourceType == SourceType.BIZ) {
                // BIZ sources get the raw params map. There is no QueryDto, no total, and parsing
                // uses the CRM parser further down.
                originDatas = dataSetService.getChartDatas(params);
            } else {
                if (log.isInfoEnabled()) {
                    log.info("ebuilder-coms dataSetService build QueryDto params:{}", JSONUtil.stringify(params));
                }
                // 第一步,构造QueryDto对象
                QueryDto queryDto = DwQueryBuilder.build(params, sourceType == SourceType.FORM);
                queryDto.setPermissionType(permissionType);
                // Must run after the build, because setTopObj reads the query's first group field.
                setTopObj(queryDto, componentConfig);
                if (log.isInfoEnabled()) {
                    log.info("ebuilder-coms dataSetService queryDto:{}", JSONUtil.stringify(queryDto));
                }
                // 第二步,构造QueryDto对象的查询条件
                filters.add(componentConfig.get("filter"));
                Map pageFilterMap = null;
                try {
                    // A page filter that fails to parse is ignored. pageFilterMap stays null, so
                    // the MapUtils lookup below yields null.
                    pageFilterMap = JSONUtil.parse(pageFilter, Map.class);
                } catch (Exception ignore) {
                }
                filters.add(MapUtils.getObject(pageFilterMap, "filter"));
                filters.add(conditionFilter);
                // The order of filters is: per-measure filters, then the config filter, then the
                // page filter's "filter" entry, then the condition filter.
                QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, filters.toArray());
                // 合并传入的条件树
                QueryFilterBiz.mergeConditionTree(dataset, queryDto.getConditionTrees(), conditionTreeDtoFilter);
                // 第三步,转换对象
                convertQueryDto(queryDto);
                // 第四步,如果是查询明细
                if (statChildren) {
                	// Detail mode returns before custom params are added, so no count is set and
                	// no year grouping happens.
                	return new ChartResultDto(ChartStatBiz.getStatChildrenDatas(sourceType, queryDto, null));
                }
                // 第五步,调用数据集查询接口
                addDsQueryCustomParams(dsQueryCustomParams, queryDto);

                // The response map carries the rows under "data" and the total under "count". Only
                // this path sets a total.
                Map<String, Object> result = dataSetService.getChartDatasWithCount(sourceType, queryDto);
                originDatas = (List<Map<String, Object>>) result.get("data");
                chartResultDto.setTotal(Util.getIntValue(result.get("count")));

                if (log.isInfoEnabled()) {
                    log.info("ebuilder-coms dataSetService result:{}", JSONUtil.stringify(originDatas));
                }
            }
            // Copies whatever the params hold under "parentId" after the steps above; the parser
            // receives it.
            parentId = Util.null2String(params.get("parentId"));
        }

        if (originDatas == null) {
            // Null rows from any path become a BusinessException with a localized message. An
            // empty list passes.
            throw new BusinessException(SystemEnv.getHtmlLabelName(127941, "数据源接口请求异常"));
        }

        if (sourceType == SourceType.BIZ) {
            // BIZ rows are parsed on their own and return without year grouping.
            return new ChartResultDto(parseCrmGroupStatResultDatas(originDatas, dataFields));
        }

        // 解析结果,并处理年份分组
        List<Map<String, Object>> datas = parseGroupStatResultDatas(originDatas, dataFields, isSqlDataSet, isMap, parentId, displayNullValueAlias);
        // Year reshaping runs only when some dimension still has a true yearGroup flag. The
        // Bar/Line and yoy logic above decides that flag.
        Map<String, Object> yearGroupDimensionField = getYearGroupDimensionField(dimensionFields);
        if (yearGroupDimensionField != null) {
            // Because && binds tighter than ||, this reads as (yoy dimensions configured, ETEAMS,
            // and yoy dimensions present) or (yoy dimensions present and LOGIC).
            if (hasYoyDimension(componentConfig) && sourceType == SourceType.ETEAMS && (yoyDimensions.size() > 0)
                    || (yoyDimensions.size() > 0 && sourceType == SourceType.LOGIC)) {
                datas = reformatETeamsYearGroupData(datas, yearGroupDimensionField, yearList, dimensionFields.get(0));
            } else if (yoyDimensions.size() == 0 && ((sourceType == SourceType.ETEAMS && ("sqlNew".equals(groupId) || "sql".equals(datasetType))) || sourceType == SourceType.LOGIC)) {
                // Without yoy dimensions, ETEAMS sql-type and LOGIC rows carry combined values
                // like "2021-12", which are split into per-year buckets.
                datas = reformatLogicAndSqlNewYoyData(datas, yearGroupDimensionField);
            }
            // Needs at least one measure field; with none, get(0) throws. yearList may have been
            // extended by reformatETeamsYearGroupData.
            datas = praseYearGroupDatas(datas, dimensionFields.get(0), false, yearList, measureFields.get(0));
        }

        chartResultDto.setDatas(datas);
        return chartResultDto;
    }

    private void addDsQueryCustomParams(String dsQueryCustomParams, QueryDto queryDto) {
        // No custom params means the query is left unchanged.
        if (Util.isEmpty(dsQueryCustomParams)) {
            return;
        }
        DynamicParamDto dynamicParams = queryDto.getDynamicParams();
        if (Objects.isNull(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
        }
        // An existing custom-params map is reused, so other entries survive. Only the
        // "dsQueryCustomParams" key is replaced with the parsed JSON object.
        Map<String, Object> customParam = Objects.isNull(dynamicParams.getCustomParams()) ? new HashMap<>() : dynamicParams.getCustomParams();
        customParam.put("dsQueryCustomParams", JSONUtil.parse(dsQueryCustomParams, new TypeReference<Map<String, Object>>() {
        }));
        dynamicParams.setCustomParams(customParam);
        queryDto.setDynamicParams(dynamicParams);
    }

    /**
     * 格式化logic 及 sqlNew 数据源同比数据,按年份分组:
     * [{alias:'2021-12',...},{alias:'2021-11',...}] -> [{year:'2021',detail:[{alias:'12',...},{alias:'11',...}]}]
     */
    private List<Map<String, Object>> reformatLogicAndSqlNewYoyData(List<Map<String, Object>> data, Map<String, Object> yearDimension) {
        if (data == null) return null;
        boolean isYoySeason = "season".equals(yearDimension.get("dateRange")) && MapUtils.getBoolean(yearDimension, "yearGroup", false);
        Map<String, Map<String, Object>> yearSet = new HashMap<>();
        ArrayList<Map<String, Object>> newData = new ArrayList<>();
        // The year dimension must have a fieldAlias, and every row must have a non-null value
        // under it; otherwise toString throws.
        String fieldAlias = yearDimension.get("fieldAlias").toString();
        for (Map<String, Object> datum : data) {
            String yearMon = datum.get(fieldAlias).toString();
            String[] split = yearMon.split("-");
            // String.split drops trailing empty parts, so a value such as "-" gives zero parts and
            // that row is left out of the output.
            if (split.length >= 1) {
                String year = split[0];
                // For "2021-12", the year is "2021" and the row keeps "12". For "2021", the row
                // keeps "2021". Any part after the second is discarded.
                if (split.length > 1) {
                    datum.put(fieldAlias, split[1]);
                } else {
                    datum.put(fieldAlias, year);
                }
                // A bucket is created and appended to newData the first time a year is seen.
                // Output order therefore follows each year's first appearance in the input.
                Map<String, Object> yearDetailMap = yearSet.computeIfAbsent(year, k -> {
                    HashMap<String, Object> resultData = new HashMap<String, Object>() {{
                        put("year", k);
                        put("detail", new ArrayList<>());
                    }};
                    newData.add(resultData);
                    return resultData;
                });
                List<Map<String, Object>> detailLists = (ArrayList<Map<String, Object>>) yearDetailMap.get("detail");
                detailLists.add(datum);
            }
        }
        return newData;
    }

    /**
     * 是否配置了同比维度
     */
    private static boolean hasYoyDimension(Map<String, Object> componentConfig) {
        // Reads the config again instead of using the list from getData. A missing key counts as
        // no yoy dimensions.
        List<Map<String, Object>> yoyDimensions = (List<Map<String, Object>>) MapUtils.getObject(componentConfig, "yoyDimensions", Collections.emptyList());
        return yoyDimensions.size() > 0;
    }

    private static Map<String, Object> getYearGroupDimensionField(List<Map<String, Object>> dimensionFields) {
        for (Map<String, Object> dimensionField : dimensionFields) {
            // BooleanUtils.toBoolean accepts "true", "yes", "on", "y" and "t" in any case. A
            // missing flag becomes "false". The first matching field wins.
            if (BooleanUtils.toBoolean(Util.null2String(dimensionField.get("yearGroup"), Boolean.FALSE.toString()))) {
                return dimensionField;
            }
        }

        return null;
    }

    /**
     * 按年份分组:
     * [{year:'2021',detail:[{group1:group1,month1:num1,month2:num2},...]},{year:'2020',detail:[...]}]
     */
    private static List<Map<String, Object>> reformatETeamsYearGroupData(List<Map<String, Object>> datas,
                                                                         Map<String, Object> yearDimension,
                                                                         List<String> yearList,
                                                                         Map<String, Object> nonYearGroupField) {
        // Empty rows or an empty year dimension return the input unchanged.
        if (CollectionUtils.isEmpty(datas) || MapUtils.isEmpty(yearDimension)) {
            return datas;
        }
        String fieldAlias = yearDimension.get("fieldAlias").toString();
        List<Map<String, Object>> listData = new ArrayList<>();
        Map<String, HashMap<String, Object>> yearMap = new HashMap<>();
        for (Map<String, Object> data : datas) {
            String year = data.get(fieldAlias).toString();
            // Each year seen for the first time is also appended to the caller's yearList, which
            // getData later passes to praseYearGroupDatas.
            HashMap<String, Object> yearMapData = yearMap.computeIfAbsent(year, k -> {
                if (!yearList.contains(year)) {
                    yearList.add(year);
                }
                return new HashMap<>();
            });
            String nonYearfieldAlias = nonYearGroupField.get("fieldAlias").toString();
            // Each bucket gets an empty value under the non-year dimension's alias. The rows
            // themselves keep their own values.
            yearMapData.put(nonYearfieldAlias, "");
            yearMapData.put("year", year);
            if (!yearMapData.containsKey("detail")) {
                yearMapData.put("detail", new ArrayList<>());
            }
            // The "<alias>_id" entry of the non-year dimension is removed from each row before it
            // goes into the bucket's detail list.
            data.remove(nonYearfieldAlias + "_id");
            ((ArrayList<Map<String, Object>>) yearMapData.get("detail")).add(data);
        }
        // Buckets come from HashMap values, so their order here is not defined.
        listData.addAll(yearMap.values());
        listData.removeIf(datum -> datum.size() == 0);
        return listData;
    }

    private void setTBOrHBFilter(Map<String, Object> componentConfig, JSONObject params){
        // Only the first configured dimension is used; with no dimensions nothing is added.
        List<Map<String, Object>> dimensions = (List<Map<String, Object>>) componentConfig.get("dimensions");
        if (dimensions == null || dimensions.size() == 0) {
            return;
        } 
    
        Map<String, Object> dimensionConfig = dimensions.get(0);
        // formatType defaults to "3" and sets how the range bounds are written by joinDate.
        String formatType = Util.null2String(dimensionConfig.get("formatType"), "3");
       	// This is the same list put into params under "measureFields", so changes to these maps
       	// reach the query.
       	List<Map<String, Object>> measureFields = (List<Map<String, Object>>) params.get("measureFields");
       	for(Map<String, Object> measureField : measureFields) {
       		if (measureField.containsKey("calculationFields")) {           
               List<Map<String, Object>> calculationFields = (List<Map<String, Object>>) measureField.get("calculationFields");
               for (Map<String, Object> calculationField : calculationFields) {
                   String baseDate = Util.null2String(calculationField.get("baseDate"));
                   // The first four characters of baseDate are taken as the year. For example,
                   // "2023-05-01" gives a range from 2023-01-01 00:00:00 to 2023-12-31 23:59:59 on
                   // the first dimension's field.
                   if (baseDate.length() >= 4) {
                       baseDate = baseDate.substring(0, 4);  
                       Map<String, Object> filterMap = new HashMap<>();                  
                       String fieldId = Util.null2String(dimensionConfig.get("id"));
                       filterMap.put("isParent", false);
                       filterMap.put("id", fieldId);
                       filterMap.put("fieldName", Util.null2String(dimensionConfig.get("name")));
                       filterMap.put("fieldType", Util.null2String(dimensionConfig.get("type")));
                       filterMap.put("objId", Util.null2String(dimensionConfig.get("objId")));
                       filterMap.put("compType", Util.null2String(dimensionConfig.get("compType")));
                       filterMap.put("type", "condition");  
                       filterMap.put("formatType", formatType);
                       
                       Map<String,Object> condition = new HashMap<>();
                   	   condition.put("func", FuncType.RANGE.value());
                   	   condition.put("value", Arrays.asList(
                   			QueryFilterBiz.joinDate(baseDate, "01", "01", "00", "00", "00", formatType),
                       		QueryFilterBiz.joinDate(baseDate, "12", "31", "23", "59", "59", formatType))
                       	);
                   	   filterMap.put("conditions", condition);
                       
                       Map<String, Object> filterTree = (Map<String, Object>) measureField.get("filterTree");
                       filterMap = QueryFilterBiz.analysisConfigFilter(QueryFilterBiz.mergeTrees(new Map[]{filterMap}), null,true);
                       // An existing measure filter tree gets the range node added to its "datas"
                       // list, with the tree's key as parentNode, so the tree must carry that
                       // list. Otherwise the range node becomes the tree. Each qualifying
                       // calculation field adds one node.
                       if(filterTree != null && filterTree.size() > 0) {
	                       String parentNode = Util.null2String(filterTree.get("key"));
	                       filterMap.put("parentNode", parentNode); 
	                       List<Map<String,Object>> filterDatas = (List<Map<String, Object>>) filterTree.get("datas");
	                       filterDatas.add(filterMap);
                       } else {
                    	   filterTree = filterMap;
                       }
                       measureField.put("filterTree", filterTree);                   	                
                   }
               }
       		}
           }
        return;
    }

    @Override
    public JSONObject getExternalDataDemo(String type) {
        // The labels are localized lookups with fallback text and are spliced into the JSON
        // strings below.
        String dealing = SystemEnv.getHtmlLabelName(21351, "处理中");
        String total = SystemEnv.getHtmlLabelName(189548, "总量");
        String count = SystemEnv.getHtmlLabelName(56276, "统计");
        String completionRate = SystemEnv.getHtmlLabelName(160543, "完成率");

        // The default is a bar sample with two series over four categories. It is built even when
        // gauge or funnel replaces it.
        String str = "{\"legend\":{\"data\":[\"" + dealing + "\",\"" + total + "\"]},\"xAxis\":{\"type\":\"category\",\"data\":[\""
                + SystemEnv.getHtmlLabelName(208799, "李一") + "\",\""
                + SystemEnv.getHtmlLabelName(208796, "陈维") + "\",\""
                + SystemEnv.getHtmlLabelName(208797, "杜量") + "\",\""
                + SystemEnv.getHtmlLabelName(208798, "肖一") + "\"]},\"series\":[{\"name\":\"" + dealing + "\",\"type\":\"bar\",\"data\":[{\"value\":30,\"name\":\""
                + SystemEnv.getHtmlLabelName(208799, "李一") + "\"},{\"value\":40,\"name\":\""
                + SystemEnv.getHtmlLabelName(208796, "陈维") + "\"},{\"value\":57,\"name\":\""
                + SystemEnv.getHtmlLabelName(208797, "杜量") + "\"},{\"value\":70,\"name\":\""
                + SystemEnv.getHtmlLabelName(208798, "肖一") + "\"}]},{\"name\":\"" + total + "\",\"type\":\"bar\",\"data\":[{\"value\":98.5,\"name\":\""
                + SystemEnv.getHtmlLabelName(208799, "李一") + "\"},{\"value\":78.55,\"name\":\"" + SystemEnv.getHtmlLabelName(208796, "陈维") + "\"},{\"value\":100.405,\"name\":\""
                + SystemEnv.getHtmlLabelName(208797, "杜量") + "\"},{\"value\":99,\"name\":\""
                + SystemEnv.getHtmlLabelName(208798, "肖一") + "\"}]}]}";
        // Matches are lowercase and case-sensitive, unlike the capitalised chart types used in
        // getData. Any other value returns the bar sample.
        if ("gauge".equals(type)) {
            str = "{\"series\":[{\"name\":\"" + count + "\",\"data\":[{\"value\":50,\"name\":\"" + completionRate + "\"}]}]}";
        } else if ("funnel".equals(type)) {
            str = "{\"legend\":{\"data\":[\"A\",\"B\",\"C\"]},\"series\":[{\"name\":\"" + count + "\",\"data\":[{\"value\":100,\"name\":\"A\"},{\"value\":80,\"name\":\"B\"},{\"value\":60,\"name\":\"C\"},{\"value\":40,\"name\":\"D\"},{\"value\":20,\"name\":\"E\"}]}]}";
        }
        return JSONObject.parseObject(str);
    }

    /**
     * 处理top值
     */
    private void setTopObj(QueryDto queryDto, Map<String, Object> componentConfig) {
        // Applies only when the stored config type is "RankingList", even if a chartType override
        // was given, and only when topObj is a list. The first entry is used.
        if (componentConfig.get("topObj") instanceof List && "RankingList".equals(componentConfig.get("type"))) {
            List<Map<String, Object>> topObjs = (List<Map<String, Object>>) componentConfig.get("topObj");
            if (topObjs.size() == 0) {
                return;
            }

            Map<String, Object> topObj = topObjs.get(0);
            Map<String, Object> value = (Map<String, Object>) topObj.get("value");
            // The ranking condition targets the query's first group field, so the built query must
            // have one.
            GroupFieldsDto groupField = queryDto.getGroupFields().get(0);
            String func = Util.null2String(value.get("func"));

            String topValue = "";

            // 值为列表时取第一项的id
            if (value.get("value") instanceof Collection) {
                List<Map<String, Object>> values = (List<Map<String, Object>>) value.get("value");
                if (values.size() > 0) {
                    topValue = Util.null2String(values.get(0).get("id"));
                }
            } else {
                // A scalar value goes through VariableParserBiz.parse. A list value uses the id of
                // its first item and stays empty for an empty list.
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

            // The single condition is wrapped in a parent node, set as the post-group condition,
            // and the query is flagged to rank.
            ConditionTreeDto parent = new ConditionTreeDto();
            parent.setIsParent(true);
            parent.setConditionList(Collections.singletonList(conditionTreeDto));

            queryDto.setGroupConditionDtoPost(parent);
            queryDto.setNeedRank(true);
        }
    }

}
