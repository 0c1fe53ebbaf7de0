/*
 * Exposes the data-set service to HTTP callers under two base paths, one with and one without a
 * submodule segment. Each handler copies its request parameters into a query or entity object, or
 * parses a JSON string parameter into one with fastjson, then makes a single call on the injected
 * DataSetService. Every handler except callApi wraps the service result in WeaResult.success.
 * Those handlers also catch any exception, log it and return a result carrying code 500, the
 * exception message and an empty list or map matching the declared data type. The controller holds
 * no state besides the logger and the service, so its handlers impose no call order on one
 * another.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.csp.sentinel.util.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Both base paths route to the same handlers, and no handler reads {module} or {submodule}, so any
 * values in those path segments match.
 */
@RestController
@RequestMapping({"/sapi/{module}/{submodule}/ds", "/sapi/{module}/ds"})
@Api(tags = "数据源对接etl接口")
public class DataSetEtlAction {

    // Shared by all handlers that catch exceptions, to record the failure before an error result
    // is built.
    private static final Logger logger = LoggerFactory.getLogger(DataSetEtlAction.class);

    // Field-injected by Spring; every handler delegates its real work to this service, so the
    // controller itself does no data access.
    @Autowired
    private DataSetService dsSetService;

    /**
     * 获取数据集列表
     */
    @RequestMapping("/list")
    @ApiOperation("获取数据集列表(不分页)")
    public WeaResult<List<Map<String, Object>>> getDataSets(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("分组id") @RequestParam String groupId,
            @ApiParam(value = "应用ID独立部署", required = false) String appId) {
        // Only group, source type and app id are set here, so name and paging stay at TableQuery's
        // own values. appId has no @RequestParam, but as a simple type Spring still binds it from
        // a request parameter of that name and leaves it null when absent.
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(groupId);
            tableQuery.setSourceType(sourceType);
            tableQuery.setAppId(appId);
            return WeaResult.success(dsSetService.getDataSets(tableQuery));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getDataSets:{}", e);
            // Carrying an empty ArrayList keeps the declared list type on failure, so a caller
            // reading the data field gets an empty collection.
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 获取数据集列表
     */
    @RequestMapping("/listByPage")
    @ApiOperation("获取数据集列表(分页)")
    public WeaResult<Map<String, Object>> getDataSetsByPage(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("分组id") @RequestParam String groupId,
            @ApiParam("搜索名称") @RequestParam(defaultValue = "") String name,
            @ApiParam("当前页") @RequestParam(defaultValue = "1") Integer pageNo,
            @ApiParam("页大小") @RequestParam(defaultValue = "10") Integer pageSize,
            @ApiParam(value = "应用ID独立部署", required = false) String appId) {
        // Missing sourceType or groupId is rejected by Spring before this method runs, so the
        // catch below never sees it. A bare request with only those two gets name "", pageNo 1 and
        // pageSize 10 from the defaults, which asks the service for the first page of ten.
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(groupId);
            tableQuery.setName(name);
            tableQuery.setPageSize(pageSize);
            tableQuery.setPageNo(pageNo);
            tableQuery.setSourceType(sourceType);
            tableQuery.setAppId(appId);
            return WeaResult.success(dsSetService.getDataSetsByPage(tableQuery));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getDataSetsByPage:{}", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取分组列表
     */
    @RequestMapping("/group")
    @ApiOperation("获取数据集分组")
    public WeaResult<List<Map<String, Object>>> getGroups(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("显示sql数据集") @RequestParam(defaultValue = "false") boolean showSqlDataset,
            @ApiParam(value = "应用ID独立部署", required = false) String appId) {
        // showSqlDataset is a primitive boolean with a default of false, so it can never reach the
        // GroupQuery as null.
        try {
            GroupQuery groupQuery = new GroupQuery();
            groupQuery.setShowSqlDataset(showSqlDataset);
            groupQuery.setSourceType(sourceType);
            groupQuery.setAppId(appId);
            return WeaResult.success(dsSetService.getDataGroups(groupQuery));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getGroups:{}", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    // groupId and appId pass through as given, possibly null. The six Boolean flags and formatType
    // are defaulted below, so the service never receives them as null.
    @RequestMapping("/fields")
    @ApiOperation("获取数据集字段列表")
    public WeaResult<List<Map<String, Object>>> getFields(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("数据集id") @RequestParam String sourceId,
            @ApiParam("分组id") @RequestParam(required = false) String groupId,
            @ApiParam("多级下拉类型") @RequestParam(required = false) String formatType,
            @ApiParam("明细字段分组") @RequestParam(required = false) Boolean detailFieldsGroup,
            @ApiParam("筛选条件字段") @RequestParam(required = false) Boolean filter,
            @ApiParam("是否需要字表字段") @RequestParam(required = false) Boolean needChild,
            @ApiParam("是否返回合并后字段") @RequestParam(required = false) Boolean enableMerge,
            @ApiParam("标记数仓是否走sapi接口") @RequestParam(required = false) Boolean sapiMark,
            @ApiParam("是否返回usage=hidden的字段") @RequestParam(required = false) Boolean hiddenMark,
            @ApiParam(value = "应用ID独立部署", required = false) String appId) {
        try {
            FieldQuery fieldQuery = new FieldQuery();
            fieldQuery.setSourceId(sourceId);
            fieldQuery.setGroupId(groupId);
            fieldQuery.setSourceType(sourceType);
            // Boxed Boolean parameters are null when absent, and each flag falls back to false.
            // For example, a request carrying only sourceType and sourceId yields false for
            // filter, enableMerge, detailGroup, needChild, sapiMark and hiddenMark.
            fieldQuery.setFilter(filter != null ? filter : false);
            fieldQuery.setEnableMerge(enableMerge != null ? enableMerge : false);
            fieldQuery.setDetailGroup(detailFieldsGroup != null ? detailFieldsGroup : false);
            fieldQuery.setNeedChild(needChild != null ? needChild : false);
            // Only null triggers the default "1". An explicitly sent empty string is kept as it
            // is.
            fieldQuery.setFormatType(formatType == null ? "1" : formatType);
            fieldQuery.setSapiMark(sapiMark != null ? sapiMark : false);
            fieldQuery.setHiddenMark(hiddenMark != null ? hiddenMark : false);
            fieldQuery.setAppId(appId);
            return WeaResult.success(dsSetService.getFields(fieldQuery));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getFields:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    // objId and fieldName are copied onto the DTO's tableId and fieldId. The parameter description
    // says that for BIZ non-custom reports objId carries a group id instead of a form id.
    @RequestMapping("/options")
    @ApiOperation("获取数据集字段选项")
    public WeaResult<List<Map<String, Object>>> getFieldOptions(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("表单id(BIZ非自定义报表传分组id)") @RequestParam String objId,
            @ApiParam("字段id") @RequestParam String fieldName,
            @ApiParam(value = "应用ID独立部署", required = false) String appId) {
        try {
            FieldOptionQueryDto fieldOptionQueryDto = new FieldOptionQueryDto();
            fieldOptionQueryDto.setSourceType(sourceType);
            fieldOptionQueryDto.setTableId(objId);
            fieldOptionQueryDto.setFieldId(fieldName);
            fieldOptionQueryDto.setAppId(appId);
            return WeaResult.success(dsSetService.getFieldOptions(fieldOptionQueryDto));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getFieldOptions:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    // Takes only the data-set id, with no source type or app id, and passes the raw string
    // straight to the service.
    @RequestMapping("/permission")
    @ApiOperation("获取数据集权限")
    public WeaResult<List<Map<String, Object>>> getDataSetPermission(
            @ApiParam("数据集id") @RequestParam String sourceId) {
        try {
            return WeaResult.success(dsSetService.getDataSetPermission(sourceId));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getDataSetPermission:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    // The count, chart, list and stat handlers share one pattern: queryDto arrives as a JSON
    // string and is parsed into QueryDto before the service call, with the source type passed
    // alongside rather than inside it.
    @RequestMapping("/getCountData")
    @ApiOperation("获取数据列表")
    public WeaResult<Map<String, Object>> getCountData(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("查询结构体") @RequestParam(value = "queryDto") String queryDto) {
        try {
            // Parsing sits inside the try, so malformed JSON is logged and returned as a 500
            // result with fastjson's message, the same as a service failure.
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dsSetService.getCountData(sourceType, query));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getCountData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // This is the only QueryDto handler whose data is a list, so its error path supplies an empty
    // ArrayList where the others use a HashMap.
    @RequestMapping("/getChartData")
    @ApiOperation("获取分组聚合(图形统计)")
    public WeaResult<List<Map<String, Object>>> getChartData(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("查询结构体") @RequestParam(value = "queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dsSetService.getChartDatas(sourceType, query));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getChartData:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    // Delegates to getListDatas with the parsed QueryDto; the service's map is returned as the
    // data.
    @RequestMapping("/getListData")
    @ApiOperation("获取数据列表")
    public WeaResult<Map<String, Object>> getListData(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("查询结构体") @RequestParam(value = "queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dsSetService.getListDatas(sourceType, query));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getListData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // Delegates to getStatDatas. Apart from that call, it is identical to getCountData, including
    // the empty-map error result.
    @RequestMapping("/getStatData")
    @ApiOperation("获取聚合数据")
    public WeaResult<Map<String, Object>> getStatData(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("查询结构体") @RequestParam(value = "queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dsSetService.getStatDatas(sourceType, query));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getStatData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // This is the only SQL handler that accepts bind parameters as a separate request parameter.
    // It is mapped with @RequestMapping, so any HTTP method reaches it, unlike the @GetMapping SQL
    // handlers below.
    @RequestMapping("/executeSql")
    @ApiOperation("执行sql")
    public WeaResult<Map<String, Object>> executeSql(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("分组id") @RequestParam String groupId,
            @ApiParam("执行sql") @RequestParam String sql,
            @ApiParam("执行sql") @RequestParam(required = false) String params,
            @ApiParam("应用ID独立部署") @RequestParam(required = false) String appId) {
        try {
            ExecuteSqlEntity entity = new ExecuteSqlEntity();
            entity.setSql(sql);
            entity.setGroupId(groupId);
            entity.setSourceType(sourceType);
            entity.setAppId(appId);
            // A null or empty params string leaves the entity's params unset. A JSON array is
            // parsed element by element into SqlParamEntity, so a two-element array becomes a
            // two-element list; a value that is not an array makes parseArray throw, which is
            // reported as a 500.
            if (StringUtil.isNotEmpty(params)) {
                entity.setParams(JSONObject.parseArray(params, SqlParamEntity.class));
            }
            return WeaResult.success(dsSetService.executeSql(entity));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:executeSql:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // Restricted to GET. The entity is built like executeSql's but never receives params, and the
    // result comes from the service's executeForQuery.
    @GetMapping("/executeForQuery")
    @ApiOperation("执行sql")
    public WeaResult<Map<String, Object>> executeForQuery(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("分组id") @RequestParam String groupId,
            @ApiParam("执行sql") @RequestParam String sql,
            @ApiParam(value = "应用ID独立部署", required = false) String appId) {
        try {
            ExecuteSqlEntity entity = new ExecuteSqlEntity();
            entity.setSql(sql);
            entity.setGroupId(groupId);
            entity.setSourceType(sourceType);
            entity.setAppId(appId);
            return WeaResult.success(dsSetService.executeForQuery(entity));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:executeForQuery:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // Passes source type, group id and SQL to the service as separate arguments instead of an
    // ExecuteSqlEntity, and accepts no app id.
    @GetMapping("/executeForUpdate")
    @ApiOperation("执行sql")
    public WeaResult<Map<String, Object>> executeForUpdate(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("分组id") @RequestParam String groupId,
            @ApiParam("执行sql") @RequestParam String sql) {
        try {
            return WeaResult.success(dsSetService.executeForUpdate(sourceType, groupId, sql));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:executeForUpdate:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // format is forwarded unchanged, so it reaches the service as null when omitted, unlike the
    // getFields flags, which are defaulted to false.
    @GetMapping("/execute")
    @ApiOperation("执行sql")
    public WeaResult<Map<String, Object>> execute(
            @ApiParam("数据源类型") @RequestParam SourceType sourceType,
            @ApiParam("分组id") @RequestParam String groupId,
            @ApiParam("执行sql") @RequestParam String sql,
            @ApiParam("是否转换字符串") @RequestParam(required = false) Boolean format) {
        try {
            return WeaResult.success(dsSetService.execute(sourceType, groupId, sql, format));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:execute:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // This is the only handler without a try/catch or WeaResult wrapper. It returns the service's
    // map directly, so parse or service exceptions propagate to Spring's exception handling
    // instead of becoming a 500 result.
    @RequestMapping("/callApi")
    @ApiOperation("调用接口方法")
    public Map<String, Object> callApi(@ApiParam("数据源类型") @RequestParam SourceType sourceType,
                                       @ApiParam("查询结构体") @RequestParam(value = "queryDto") String queryDto) {
        // Parsed outside any try block. A malformed queryDto therefore fails the request before
        // the service is called, and nothing is logged here.
        QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
        return dsSetService.callApi(sourceType, query);
    }

    // Looks up by source type and sourceId, which the parameter description calls an interface id.
    // Failures follow the usual empty-map 500 path.
    @RequestMapping("/getApiInfo")
    @ApiOperation("调用接口方法")
    public WeaResult<Map<String, Object>> getApiInfo(@ApiParam("数据源类型") @RequestParam SourceType sourceType,
                                                     @ApiParam("接口id") @RequestParam String sourceId) {
        try {
            return WeaResult.success(dsSetService.getApiInfo(sourceType, sourceId));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getApiInfo:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // The whole ExecuteSqlEntity arrives as one JSON string, so sql, group id, source type, app id
    // and params all come from that JSON rather than from separate request parameters.
    @RequestMapping("/executeSqlAll")
    @ApiOperation("执行sql")
    public WeaResult<Map<String, Object>> executeSqlAll(@RequestParam("entity") String entity) {
        try {
            ExecuteSqlEntity executeSqlEntity = JSONObject.parseObject(entity, ExecuteSqlEntity.class);
            return WeaResult.success(dsSetService.executeSqlAll(executeSqlEntity));
        } catch (Exception e) {
            // The log tag reads executeSql, so failures from this handler are found under the same
            // tag as executeSql itself.
            logger.error("DatasoruceLogEtlError:executeSql:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // A batch counterpart to getFieldOptions: one JSON-encoded FieldOptionQueryListDto replaces
    // the individual parameters, and the data is a map from String keys to option lists.
    @RequestMapping("/optionsList")
    @ApiOperation("获取数据集字段选项")
    public WeaResult<Map<String, List<Map<String, Object>>>> getFieldOptionsList(
            @RequestParam("queryListDto") String queryListDto) {
        try {
            // Parse errors are caught below and come back as a 500 result whose data is an empty
            // HashMap matching the declared map type.
            FieldOptionQueryListDto fieldOptionQueryListDto = JSONObject.parseObject(queryListDto, FieldOptionQueryListDto.class);
            return WeaResult.success(dsSetService.getFieldOptionsList(fieldOptionQueryListDto));
        } catch (Exception e) {
            logger.error("DatasoruceLogEtlError:getFieldOptionsList:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }
}
