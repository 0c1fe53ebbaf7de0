/*
 * Exposes read endpoints under /sapi/{module}/data/search, all served by EteamsDataService. They
 * cover groups, tables, fields, field options, chart, list, statistic and count data, generated
 * SQL, SQL-driven data, dataset permissions and datasource names. Most endpoints take one request
 * parameter holding a JSON string, which fastjson parses into a query object or a plain map; a few
 * take a plain id. Every handler catches any exception, logs it under an error tag and returns a
 * WeaResult with code 500, the exception message and an empty list, map or string matching the
 * declared type. No handler binds the module path segment.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.impl.EteamsDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * teams数据源获取
 **/
@RestController
@RequestMapping(value = "/sapi/{module}/data/search")
public class EteamsLogicAction {
    /**
     * Every catch block writes through this logger, passing a string tag and the exception so that
     * the stack trace is kept.
     */
    private static final Logger logger = LoggerFactory.getLogger(EteamsLogicAction.class);
    @Autowired
    private EteamsDataService eteamsDataService;

    /**
     * 获取所有分组
     */
    @RequestMapping(value = "/groups")
    public WeaResult<List<Map<String, Object>>> groups(){
        try {
            // Takes no parameters; getGroups below passes a parsed GroupQueryEntity to the service
            // instead.
            return WeaResult.success(eteamsDataService.getGroups());
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:groups:",e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    /**
     * 获取所有表
     */
    @RequestMapping(value = "/getAllTables")
    public WeaResult<Map<String, Object>> getAllTables(@RequestParam("tableQuery") String tableQuery){
        try {
            // A malformed tableQuery makes parseObject throw inside the try. It is then reported
            // as a 500 with an empty map, the same as any service failure.
            TableQuery params = JSONObject.parseObject(tableQuery, TableQuery.class);
            return WeaResult.success(eteamsDataService.getTablesByPage(params));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getAllTables:",e);
            Map<String, Object> map = new HashMap<>();
            return new WeaResult<>(500, e.getMessage(), map, false, true);
        }
    }

    /**
     * 获取所有字段
     */
    @RequestMapping(value = "/getAllField", produces = "application/json")
    public WeaResult<List<Map<String, Object>>> getAllField(@RequestParam("fieldQuery") String fieldQuery){
        try {
            // fieldQuery is parsed into FieldQuery. This handler declares application/json as its
            // produced type, and a failure returns an empty list.
            FieldQuery params = JSONObject.parseObject(fieldQuery, FieldQuery.class);
            return WeaResult.success(eteamsDataService.getFields(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogdDwError:getAllField:",e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    /**
     * 查询字段的值（用于过滤项的值）
     */
    @RequestMapping(value = "/getFieldOptions")
    public WeaResult<List<Map<String, Object>>> getFieldOptions(@RequestParam("fieldOptionQuery") String fieldOptionQuery){
        try {
            // The option query arrives as a JSON string for FieldOptionQueryDto, and the service
            // returns the options as a list of maps.
            FieldOptionQueryDto fieldOptionQueryDto = JSONObject.parseObject(fieldOptionQuery, FieldOptionQueryDto.class);
            return WeaResult.success(eteamsDataService.getFieldOptions(fieldOptionQueryDto));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getFieldOptions:",e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    /**
     * 查询图表数据
     */
    @RequestMapping(value = "/getChartData")
    public WeaResult<List<Map<String, Object>>> getChartData(@RequestParam("queryDto") String queryDto){
        try {
            // The queryDto handlers from here through getFinalSql all parse the same JSON into
            // QueryDto. They differ only in which service method they call and in the empty value
            // used on failure.
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(eteamsDataService.getChartData(query));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getChartData:",e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    /**
     * 查询列表数据
     */
    @RequestMapping(value = "/getListData")
    public WeaResult<Map<String, Object>> getListData(@RequestParam("queryDto") String queryDto){
        try {
            // Returns the service's list-data map; an empty HashMap stands in for it on failure.
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(eteamsDataService.getListData(query));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getListData:",e);
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    /**
     * 查询统计数据
     */
    @RequestMapping(value = "/getStatData")
    public WeaResult<Map<String, Object>> getStatData(@RequestParam("queryDto") String queryDto){
        try {
            // The statistics come back from getStatData as one map.
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(eteamsDataService.getStatData(query));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getStatData:",e);
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    /**
     * 查询图表数据及统计数
     */
    @RequestMapping(value = "/getCharDatasWithCount")
    public WeaResult<Map<String, Object>> getCharDatasWithCount(@RequestParam("queryDto") String queryDto){
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The result is the single map from getCharDatasWithCount; on failure an empty HashMap
            // takes its place.
            return WeaResult.success(eteamsDataService.getCharDatasWithCount(query));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getCharDatasWithCount:",e);
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    /**
     * 查询计数数据
     */
    @RequestMapping(value = "/getCountData", produces = "application/json;charset=UTF-8")
    public WeaResult<Map<String, Object>> getCountData(@RequestParam("queryDto") String queryDto){
        try {
            // Unlike the other queryDto handlers, this one declares application/json;charset=UTF-8
            // as its produced type.
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(eteamsDataService.getCountData(query));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getCountData:",e);
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    /**
     * 获取拼接后的最终SQL
     */
    @RequestMapping(value = "/getFinalSql")
    public WeaResult<String> getFinalSql(@RequestParam("queryDto") String queryDto){
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The data is the SQL string the service builds for the query; on failure it is an
            // empty string.
            return WeaResult.success(eteamsDataService.getFinalSql(query));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getFinalSql:",e);
            return new WeaResult<>(500, e.getMessage(), "", false, true);
        }
    }

    /**
     * 按条件查询分组
     */
    @RequestMapping(value = "/getGroups")
    public WeaResult<List<Map<String, Object>>> getGroups(@RequestParam("groupQuery") String groupQueryParams){
        try {
            // groupQuery is parsed into GroupQueryEntity and passed to the getGroups overload that
            // takes it, unlike the no-argument call in groups.
            GroupQueryEntity groupQuery = JSONObject.parseObject(groupQueryParams, GroupQueryEntity.class);
            return WeaResult.success(eteamsDataService.getGroups(groupQuery));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getFinalSql:",e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    /**
     * 根据ebuilder返回的sql查询相关的服务数据
     */
    @RequestMapping(value = "/getSqlData")
    public WeaResult<List<Map<String, Object>>> getSqlData(@RequestParam("param") String param){
        try {
            // The parameter is parsed into a generic Map<String, Object> via TypeReference, so its
            // keys reach the service untyped. The empty Feature array adds no parser features
            // beyond fastjson's defaults.
            Map<String, Object> queryParams = JSON.parseObject(param, new TypeReference<Map<String, Object>>() {
            }, new Feature[0]);
            return WeaResult.success(eteamsDataService.getSqlData(queryParams));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getSqlData:",e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    /**
     * 查询数据集对应的权限（字段）
     */
    @RequestMapping(value = "/getDataSetPermission")
    public WeaResult<List<Map<String, Object>>> getDataSetPermission(@RequestParam("datasestId") String datasestId){
        try {
            // datasestId is passed to the service as a raw string, with no parsing.
            return WeaResult.success(eteamsDataService.getDataSetPermission(datasestId));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getDataSetPermission:",e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    /**
     * 查询数据集所属数据源的名称
     */
    @RequestMapping(value = "/getDataSourceName")
    public WeaResult<Map<String, Object>> getDataSourceName(@RequestParam("objId") String objId){
        try {
            // objId goes to the service unchanged, and the result is one map.
            return WeaResult.success(eteamsDataService.getDataSourceName(objId));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getDataSourceName:",e);
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    /**
     * 根据ebuilder返回的sql查询相关的服务数据（列表）
     */
    @RequestMapping(value = "/getSqlDataForList")
    public WeaResult<Map<String, Object>> getSqlDataForList(@RequestParam("param") String param){
        try {
            // Uses the same map parsing as getSqlData, but the service returns one map instead of
            // a list of maps.
            Map<String, Object> queryParams = JSON.parseObject(param, new TypeReference<Map<String, Object>>() {
            }, new Feature[0]);
            return WeaResult.success(eteamsDataService.getSqlDataForList(queryParams));
        } catch (Exception e) {
            logger.error("DatasoruceEteamsLogError:getSqlDataForList:",e);
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }
}
