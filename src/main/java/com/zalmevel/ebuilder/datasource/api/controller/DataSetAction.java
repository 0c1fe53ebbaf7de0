/*
 * Serves HTTP endpoints that list datasets and their groups, fields, field options and
 * permissions, and that run count, chart, list, stat and SQL queries against a chosen source type.
 * Each handler either copies request parameters into a fresh query object (TableQuery, GroupQuery,
 * FieldQuery, FieldOptionQueryDto, GroupQueryEntity) or parses a JSON text parameter with fastjson
 * into QueryDto or another DTO. It then hands that object to the single injected DataSetService
 * and wraps the answer in WeaResult.success. Most handlers catch exceptions and return a WeaResult
 * built with 500, the exception message and an empty list, map or string matching the success
 * type. The only state shared across requests is the logger and the service reference.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.FuncParamsEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.reps.LogicGroupReps;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler is reachable under both path prefixes; the module and submodule path variables
 * select the route but no handler reads them. WeaPermission with publicPermission = true is
 * declared once here for the whole class.
 */
@RestController
@RequestMapping({"/api/{module}/{submodule}/ds", "/api/{module}/ds"})
@WeaPermission(
    publicPermission = true
)
@Api(
    tags = {"插件服务-数据源接口"}
)
public class DataSetAction {
    // Only the catch blocks of list, listByPage, group, fields and getGroupsForEteams, plus the
    // params decoding step, write to this logger; the other handlers return their error result
    // without logging.
    private static final Logger logger = LoggerFactory.getLogger(DataSetAction.class);
    // Sole collaborator: each endpoint assembles its input and delegates here, keeping no business
    // rules of its own.
    @Autowired
    private DataSetService dsSetService;

    // Unpaged listing: only the source type, group, usages, component name and optional
    // otherParams reach the TableQuery, so page fields stay unset.
    @RequestMapping({"/list"})
    @ApiOperation("获取数据集列表(不分页)")
    public WeaResult<List<Map<String, Object>>> getDataSets(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("分组id") @RequestParam String groupId, @ApiParam("分组id") @RequestParam(required = false) String otherParams, @ApiParam("数据用途") @RequestParam(required = false) List<String> dataUsage, @ApiParam("组件名称") @RequestParam(required = false) String comName) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.setSourceType(sourceType);
        tableQuery.setGroupId(groupId);
        tableQuery.setDataUsage(dataUsage);
        tableQuery.setComName(comName);
        try {
            // otherParams must be JSON object text such as {"k":"v"}; since parsing sits inside
            // the try, a JSON array or malformed text ends in the 500 result below.
            JSONObject otherParamJson = JSONObject.parseObject(otherParams);
            tableQuery.setOtherParams(otherParamJson);
            return WeaResult.success(this.dsSetService.getDataSets(tableQuery));
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            // The error result carries an empty ArrayList so the data has the same shape as a
            // successful list.
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // Paged listing with defaults pageNo=1, pageSize=10, name="" and needPermission=false when the
    // request omits them; the map returned, including any total, is shaped by the service.
    @RequestMapping({"/listByPage"})
    @ApiOperation("获取数据集列表(分页)")
    public WeaResult<Map<String, Object>> getDataSetsByPage(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("分组id") @RequestParam String groupId, @ApiParam("搜索名称") @RequestParam(defaultValue = "") String name, @ApiParam("当前页") @RequestParam(defaultValue = "1") Integer pageNo, @ApiParam("页大小") @RequestParam(defaultValue = "10") Integer pageSize, @ApiParam("表id") @RequestParam(value = "tableId",required = false) String tableId, @ApiParam("数据用途") @RequestParam(value = "dataUsage",required = false) List<String> dataUsage, @ApiParam("是否需要权限校验") @RequestParam(defaultValue = "false") Boolean needPermission, @ApiParam("应用id") @RequestParam(value = "appId",required = false) String appId, @ApiParam("组件名称") @RequestParam(required = false) String comName, @ApiParam("其他参数") @RequestParam(required = false) String otherParams) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.setSourceType(sourceType);
        tableQuery.setGroupId(groupId);
        tableQuery.setName(name);
        tableQuery.setPageNo(pageNo);
        tableQuery.setPageSize(pageSize);
        tableQuery.setTableId(tableId);
        tableQuery.setDataUsage(dataUsage);
        tableQuery.setNeedPermission(needPermission);
        tableQuery.setAppId(appId);
        tableQuery.setComName(comName);
        try {
            JSONObject otherParamJson = JSONObject.parseObject(otherParams);
            tableQuery.setOtherParams(otherParamJson);
            Map<String, Object> dataSetsByPage = this.dsSetService.getDataSetsByPage(tableQuery);
            return WeaResult.success(dataSetsByPage);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // appId carries no @RequestParam, so Spring binds it as an optional request parameter of the
    // same name; showSqlDataset defaults to false.
    @RequestMapping({"/group"})
    @ApiOperation("获取数据集分组")
    public WeaResult<List<Map<String, Object>>> getGroups(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("显示sql数据集") @RequestParam(defaultValue = "false") Boolean showSqlDataset, @ApiParam(
        value = "应用ID",
        required = false
    ) String appId) {
        GroupQuery groupQuery = new GroupQuery();
        groupQuery.setSourceType(sourceType);
        groupQuery.setAppId(appId);
        groupQuery.setShowSqlDataset(showSqlDataset);

        try {
            List<Map<String, Object>> dataGroups = this.dsSetService.getDataGroups(groupQuery);
            return WeaResult.success(dataGroups);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // Normalises optional flags, decodes and parses the params and customParam JSON, merges schema
    // into customParam, then asks the service for the fields.
    @RequestMapping({"/fields"})
    @ApiOperation("获取数据集字段列表")
    public WeaResult<List<Map<String, Object>>> getFields(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("数据集id") @RequestParam String sourceId, @ApiParam("分组id") @RequestParam(required = false) String groupId, @ApiParam("多级下拉类型") @RequestParam(required = false) String formatType, @ApiParam("明细字段分组") @RequestParam(required = false) Boolean detailFieldsGroup, @ApiParam("筛选条件字段") @RequestParam(required = false) Boolean filter, @ApiParam("是否需要字表字段") @RequestParam(required = false) Boolean needChild, @ApiParam("是否返回合并后字段") @RequestParam(required = false) Boolean enableMerge, @ApiParam("获取分组过了的字段参数") @RequestParam(required = false) String params, @ApiParam("是否返回usage=hidden的字段") @RequestParam(required = false) Boolean hiddenMark, @ApiParam("appId") @RequestParam(required = false) String appId, @ApiParam("schema") @RequestParam(required = false) String schema, @ApiParam("获取字段的自定义参数") @RequestParam(required = false) String customParam) throws Exception {
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(sourceId);
        fieldQuery.setGroupId(groupId);
        fieldQuery.setSourceType(sourceType);
        // The Boolean wrappers allow the parameter to be absent; each absent flag is stored as
        // false, e.g. omitting filter gives setFilter(false).
        fieldQuery.setFilter(filter != null ? filter : false);
        fieldQuery.setEnableMerge(enableMerge != null ? enableMerge : false);
        fieldQuery.setDetailGroup(detailFieldsGroup != null ? detailFieldsGroup : false);
        fieldQuery.setNeedChild(needChild != null ? needChild : false);
        // An absent formatType is stored as "1"; any supplied value, even empty, is kept as is.
        fieldQuery.setFormatType(formatType == null ? "1" : formatType);
        fieldQuery.setHiddenMark(hiddenMark != null ? hiddenMark : false);
        fieldQuery.setAppId(appId);
        if (StringUtils.isNotEmpty(params)) {
            // params may arrive URL-encoded
            if (params.contains("%")) {
                try {
                    params = URLDecoder.decode(params, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    logger.error("DataSourceException--params字段解析报错", e);
                    // Rethrown rather than wrapped: this step is outside the try below and the
                    // method declares throws Exception, so it leaves the method instead of
                    // producing a 500 result.
                    throw e;
                }
            }

            // params must be a JSON array of objects such as [{"id":1}]; the raw List cast is
            // needed because the TypeReference result is generic.
            List<Map<String, Object>> maps = (List)JSON.parseObject(params, new TypeReference<List<Map<String, Object>>>() {
            }, new Feature[0]);
            fieldQuery.setParams(maps);
        }

        if (StringUtils.isNotEmpty(customParam)) {
            // customParam must be JSON object text such as {"k":1}; it is parsed only when
            // non-empty, leaving the query's customParam untouched otherwise.
            fieldQuery.setCustomParam((Map)JSON.parseObject(customParam, new TypeReference<Map<String, Object>>() {
            }, new Feature[0]));
        }

        // Target for the schema entry: the customParam just parsed when it has entries, otherwise
        // a new HashMap. That new map is attached to the query only in the schema step, so without
        // a schema an empty customParam stays as it was.
        Map<String, Object> nowCustomParam = fieldQuery.getCustomParam();
        if (MapUtils.isEmpty(nowCustomParam)) {
            nowCustomParam = new HashMap<>();
        }

        if (StringUtils.isNotEmpty(schema)) {
            // strip surrounding double quotes
            if (schema.startsWith("\"") && schema.endsWith("\"")) {
                schema = schema.substring(1, schema.length() - 1);
            }

            nowCustomParam.put("schema", schema);
            fieldQuery.setCustomParam(nowCustomParam);
        }

        // Only the service call is guarded here; its failures become a 500 result with an empty
        // list.
        try {
            List<Map<String, Object>> fields = this.dsSetService.getFields(fieldQuery);
            return WeaResult.success(fields);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // Options of a single field; objId becomes the table id and queryDelete defaults to false.
    @RequestMapping({"/options"})
    @ApiOperation("获取数据集字段选项")
    public WeaResult<List<Map<String, Object>>> getFieldOptions(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("表单id(BIZ非自定义报表传分组id)") @RequestParam String objId, @ApiParam("字段id") @RequestParam String fieldName, @ApiParam("数据源分组id") @RequestParam(required = false) String groupId, @ApiParam("appId") @RequestParam(required = false) String appId, @RequestParam(required = false,defaultValue = "false") Boolean queryDelete) {
        FieldOptionQueryDto fieldOptionQuery = new FieldOptionQueryDto();
        // The fieldName parameter fills both the field id and the field name of the query.
        fieldOptionQuery.setFieldId(fieldName);
        fieldOptionQuery.setFieldName(fieldName);
        fieldOptionQuery.setGroupId(groupId);
        fieldOptionQuery.setTableId(objId);
        fieldOptionQuery.setSourceType(sourceType);
        fieldOptionQuery.setAppId(appId);
        fieldOptionQuery.setQueryDelete(queryDelete);

        try {
            List<Map<String, Object>> fieldOptions = this.dsSetService.getFieldOptions(fieldOptionQuery);
            return WeaResult.success(fieldOptions);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // Permission entries for one dataset id, passed straight to the service with no source type.
    @RequestMapping({"/permission"})
    @ApiOperation("获取数据集权限")
    public WeaResult<List<Map<String, Object>>> getDataSetPermission(@ApiParam("数据源id") @RequestParam String sourceId) {
        try {
            List<Map<String, Object>> dataSetPermission = this.dsSetService.getDataSetPermission(sourceId);
            return WeaResult.success(dataSetPermission);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // Looks up the display name for one source id within the given source type.
    @RequestMapping({"/getDataSourceName"})
    @ApiOperation("获取数据源名称")
    public WeaResult<Map<String, Object>> getDataSourceName(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("数据源id") @RequestParam String sourceId) {
        try {
            Map<String, Object> dataSourceName = this.dsSetService.getDataSourceName(sourceType, sourceId);
            return WeaResult.success(dataSourceName);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // queryDto is JSON text mapped onto QueryDto by fastjson; the same text format is used by
    // every query endpoint below.
    @RequestMapping({"/getCountData"})
    @ApiOperation("获取数据列表")
    public WeaResult<Map<String, Object>> getCountData(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        // This parse runs before the try, as in getChartData and getChartDatasWithCount, so only
        // service-call failures are turned into the 500 result here.
        QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);

        try {
            Map<String, Object> countData = this.dsSetService.getCountData(sourceType, query);
            return WeaResult.success(countData);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // Grouped aggregation rows for charts, returned as a list of row maps.
    @RequestMapping({"/getChartData"})
    @ApiOperation("获取分组聚合(图形统计)")
    public WeaResult<List<Map<String, Object>>> getChartData(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);

        try {
            return WeaResult.success(this.dsSetService.getChartDatas(sourceType, query));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // Chart rows plus a total, combined by the service into one map.
    @RequestMapping({"/getChartDatasWithCount"})
    @ApiOperation("获取分组聚合(图形统计)及总数")
    public WeaResult<Map<String, Object>> getChartDatasWithCount(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);

        try {
            return WeaResult.success(this.dsSetService.getChartDatasWithCount(sourceType, query));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // Parsing sits inside the try, so malformed queryDto text also yields the 500 result with an
    // empty map.
    @RequestMapping({"/getListData"})
    @ApiOperation("获取数据列表")
    public WeaResult<Map<String, Object>> getListData(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(this.dsSetService.getListDatas(sourceType, query));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // Aggregate values for the query, returned as one map.
    @RequestMapping({"/getStatData"})
    @ApiOperation("获取聚合数据")
    public WeaResult<Map<String, Object>> getStatData(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            Map<String, Object> statDatas = this.dsSetService.getStatDatas(sourceType, query);
            return WeaResult.success(statDatas);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // Chart data with permission handling done by the service.
    @RequestMapping({"/getChartDataWithPermission"})
    @ApiOperation("获取分组聚合(图形统计)")
    public WeaResult<List<Map<String, Object>>> getChartDataWithPermission(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The service returns a complete WeaResult that is passed through unchanged; only
            // exceptions make this method build its own result. The list and stat variants below
            // behave the same way.
            return this.dsSetService.getChartDataWithPermission(sourceType, query);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    @RequestMapping({"/getListDataWithPermission"})
    @ApiOperation("获取数据列表")
    public WeaResult<Map<String, Object>> getListDataWithPermission(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // Same pass-through as above, with an empty HashMap in the error result.
            return this.dsSetService.getListDatasWithPermission(sourceType, query);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    @RequestMapping({"/getStatDataWithPermission"})
    @ApiOperation("获取聚合数据")
    public WeaResult<Map<String, Object>> getStatDataWithPermission(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // Same pass-through as above for aggregate data.
            return this.dsSetService.getStatDatasWithPermission(sourceType, query);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // Bound with GetMapping, so only GET reaches it, whereas the RequestMapping handlers accept
    // any HTTP method.
    @GetMapping({"/queryForField"})
    @ApiOperation("查询表字段")
    public WeaResult<Map<String, Object>> queryForField(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("分组id") @RequestParam String groupId, @ApiParam("表名") @RequestParam String table) {
        try {
            return WeaResult.success(this.dsSetService.queryForField(sourceType, groupId, table));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // Returns the service's plain Map with no WeaResult wrapper and no catch, so any exception
    // goes to Spring's error handling.
    @RequestMapping({"/callApi"})
    @ApiOperation("调用接口方法")
    public Map<String, Object> callApi(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
        return this.dsSetService.callApi(sourceType, query);
    }

    // Details of one interface-type source identified by sourceId.
    @RequestMapping({"/getApiInfo"})
    @ApiOperation("获取内部接口信息")
    public WeaResult<Map<String, Object>> getApiInfo(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("接口id") @RequestParam String sourceId) {
        try {
            return WeaResult.success(this.dsSetService.getApiInfo(sourceType, sourceId));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // sourceType defaults to LOGIC when omitted; showSqlDataset is a primitive boolean, so an
    // omitted value is false rather than null.
    @RequestMapping({"/groupLogic"})
    @ApiOperation("获取数据集分组")
    public WeaResult<List<LogicGroupReps>> getGroupsOfLogic(@ApiParam("数据源类型") @RequestParam(defaultValue = "LOGIC") SourceType sourceType, @ApiParam("显示sql数据集") @RequestParam(defaultValue = "false") boolean showSqlDataset) {
        try {
            return WeaResult.success(this.dsSetService.getGroupsOfLogic(sourceType, showSqlDataset));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // fieldInfo is JSON text mapped onto FieldInfoDtos; the service derives the field-to-field
    // mappings returned as FieldInfoDto entries.
    @RequestMapping({"/fieldConvert"})
    @ApiModelProperty("字段与字段之间的映射关系获取")
    public WeaResult<List<FieldInfoDto>> fieldMapConvert(@RequestParam("fieldInfo") String fieldInfo) {
        FieldInfoDtos fieldInfoDtos = JSON.parseObject(fieldInfo, FieldInfoDtos.class);

        try {
            List<FieldInfoDto> result = this.dsSetService.fieldMapConvert(fieldInfoDtos);
            return WeaResult.success(result);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    // fieldList is JSON text mapped onto FieldOptionQueryListDto inside the try, so bad JSON also
    // yields the 500 result with an empty map.
    @RequestMapping({"/optionsList"})
    @ApiOperation("获取数据集字段选项")
    public WeaResult<Map<String, List<Map<String, Object>>>> getFieldOptionsList(@Param("fieldList") String fieldList) {
        try {
            FieldOptionQueryListDto fieldOptionQueryListDto = JSONObject.parseObject(fieldList, FieldOptionQueryListDto.class);
            // Option lists are returned grouped under string keys chosen by the service.
            Map<String, List<Map<String, Object>>> fieldOptions = this.dsSetService.getFieldOptionsList(fieldOptionQueryListDto);
            return WeaResult.success(fieldOptions);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // Validates a function SQL snippet for a source and group; the outcome is reported only
    // through the message text.
    @RequestMapping({"/checkFunction"})
    @ApiOperation("校验函数公式")
    public WeaResult<String> checkFunction(@Param("sourceId") String sourceId, @Param("groupId") String groupId, @Param("functionSql") String functionSql, @Param("sourceType") SourceType sourceType) {
        try {
            FuncParamsEntity funcParamsEntity = new FuncParamsEntity();
            funcParamsEntity.setSourceId(sourceId);
            funcParamsEntity.setGroupId(groupId);
            funcParamsEntity.setFunctionSql(functionSql);
            this.dsSetService.checkFunction(sourceType, funcParamsEntity);
            // No exception from checkFunction means the snippet passed, and a pass label from
            // SystemEnv is returned.
            return WeaResult.success(SystemEnv.getHtmlLabelName(175489L, "条件检测通过"));
        } catch (Exception e) {
            // Failures still return WeaResult.success; the data is the failure label, a colon,
            // then the exception message, so callers must read the text to tell pass from fail.
            return WeaResult.success(SystemEnv.getHtmlLabelName(192540L, "校验失败请检查sql函数是否正确") + ":" + e.getMessage());
        }
    }

    // Takes its input as a JSON request body, unlike the parameter-based handlers above.
    @RequestMapping({"/conditionCheck"})
    @ApiOperation("where条件校验")
    public WeaResult<Map<String, Object>> conditionCheck(@RequestBody DSConditionCheckDto dsConditionCheckDto) {
        // The outcome travels in this map: isSuccess=true plus a pass label, or isSuccess=false
        // plus the exception message.
        Map<String, Object> data = new HashMap<>();

        try {
            this.dsSetService.conditionCheck(dsConditionCheckDto);
            data.put("isSuccess", true);
            data.put("message", SystemEnv.getHtmlLabelName(175489L, "条件检测通过"));
        } catch (Exception e) {
            data.put("isSuccess", false);
            data.put("message", e.getMessage());
        }

        // Reached on both paths, so the wrapper is always a success and callers must read
        // isSuccess.
        return WeaResult.success(data);
    }

    // Returns the SQL text the service builds for the query; on failure the data is an empty
    // string.
    @RequestMapping({"/getFinalSql"})
    @ApiOperation("获取数据列表")
    public WeaResult<String> getFinalSql(@ApiParam("数据源类型") @RequestParam SourceType sourceType, @ApiParam("查询结构体") @RequestParam("queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(this.dsSetService.getFinalSql(sourceType, query));
        } catch (Exception e) {
            WeaResult<String> weaResult = new WeaResult(500, e.getMessage(), "", false, true);
            return weaResult;
        }
    }

    // parentId is required; name, id, pageNo and pageSize are optional and stay null when omitted,
    // and pageNo is stored through setPageNao.
    @RequestMapping({"/getGroupsForEteams"})
    @ApiOperation("获取数据加工数据集分组")
    public WeaResult<List<Map<String, Object>>> getGroupsForEteams(@RequestParam("parentId") String parentId, @RequestParam(value = "name",required = false) String name, @RequestParam(value = "id",required = false) String id, @RequestParam(value = "pageNo",required = false) Integer pageNo, @RequestParam(value = "pageSize",required = false) Integer pageSize) {
        GroupQueryEntity groupQuery = new GroupQueryEntity();
        groupQuery.setParentId(parentId);
        groupQuery.setPageNao(pageNo);
        groupQuery.setPageSize(pageSize);
        groupQuery.setName(name);
        groupQuery.setId(id);

        try {
            List<Map<String, Object>> dataGroups = this.dsSetService.getGroups(groupQuery);
            return WeaResult.success(dataGroups);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }
}
