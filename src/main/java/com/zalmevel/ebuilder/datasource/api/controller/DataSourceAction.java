/*
 * Exposes HTTP endpoints under /api/{module}/datasource/data that list the logical tables and
 * fields of a named service, page through the tables of a group, and run list, chart and
 * statistics queries. Each handler passes its request values to DSCommonService and wraps the
 * result in WeaResult.success. Every handler binds the module path segment, but none reads it. The
 * query endpoints take the query as a JSON string that fastjson parses into QueryDto. The set of
 * known service names is read straight from BaseCache instead of from the service.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.datasource.api.configration.DataSourceAspectAction;
import com.zalmevel.ebuilder.datasource.api.dao.DatasourceDaoMapper;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DSCommonService;
import com.zalmevel.framework.spring.annotation.AopClass;

import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AopClass
@RestController
@RequestMapping(value = "/api/{module}/datasource/data")
public class DataSourceAction {
    @Autowired
    DatasourceDaoMapper dataSourceDaoMapper;
    /**
     * Only getServices reads this cache, from the WEAVER_DATA_SOURCE region.
     */
    @Autowired
    private BaseCache baseCache;
    /**
     * Every handler except getServices delegates to this service.
     */
    @Resource
    private DSCommonService dsCommonServiceImpl;

    @DataSourceAspectAction
    @RequestMapping(value = "/allTables")
    public WeaResult<List<LogicTable>> allTables(@PathVariable("module") String module,
                                                 @RequestParam("serviceName") String serviceName) {
        // Any exception from the service becomes a WeaResult with code 500, the exception message
        // and an empty list in place of the data, so the client gets an error payload instead of a
        // thrown error.
        try {
            return WeaResult.success(dsCommonServiceImpl.allTables(serviceName));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    @DataSourceAspectAction
    @RequestMapping(value = "/getTablesByPage")
    public WeaResult<Page<LogicTable>> getTablesByPage(@PathVariable("module") String module, @ApiParam("分组id") @RequestParam String groupId,
                                                       @ApiParam("搜索名称") @RequestParam(defaultValue = "") String name,
                                                       @ApiParam("当前页") @RequestParam(defaultValue = "1") Integer pageNo,
                                                       @ApiParam("页大小") @RequestParam(defaultValue = "10") Integer pageSize) {
        try {
            // The four request values are packed into one map, which is the service's only input.
            // Omitted parameters arrive with their defaults, so a call with only groupId=g1 yields
            // {groupId=g1, name="", pageNo=1, pageSize=10}.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("groupId", groupId);
            paramMap.put("name", name);
            paramMap.put("pageNo", pageNo);
            paramMap.put("pageSize", pageSize);
            return WeaResult.success(dsCommonServiceImpl.getTablesByPage(paramMap));
        } catch (Exception e) {
            // On failure an empty Page stands in for the data, so the response keeps the declared
            // Page shape.
            return new WeaResult(500, e.getMessage(), new Page(), false, true);
        }
    }

    @DataSourceAspectAction
    @RequestMapping(value = "/allFields")
    public WeaResult<List<LogicField>> allFields(@PathVariable("module") String module, @RequestParam("tableName") String tableName, @RequestParam("serviceName") String serviceName) {
        // Unlike the two handlers above, this one has no try/catch, so an exception from the
        // service propagates out of the handler.
        return WeaResult.success(dsCommonServiceImpl.allFields(tableName, serviceName));
    }


    @DataSourceAspectAction
    @RequestMapping(value = "/getListData")
    public WeaResult<Map<String, Object>> getListData(@PathVariable("module") String module, @RequestParam(value = "queryDto") String queryDto) {
        // fastjson parses the queryDto string into QueryDto before the service is called. A
        // malformed string makes parseObject throw, and nothing here catches it.
        return WeaResult.success(dsCommonServiceImpl.getListData(JSONObject.parseObject(queryDto, QueryDto.class)));
    }

    @DataSourceAspectAction
    @RequestMapping(value = "/getChartData")
    public WeaResult<List<Map<String, Object>>> getChartData(@PathVariable("module") String module, @RequestParam(value = "queryDto") String queryDto) {
        // Takes the same parsing path as getListData, but the service returns a list of maps.
        return WeaResult.success(dsCommonServiceImpl.getChartData(JSONObject.parseObject(queryDto, QueryDto.class)));
    }

    @DataSourceAspectAction
    @RequestMapping(value = "/getStatData")
    public WeaResult<Map<String, Object>> getStatData(@PathVariable("module") String module, @RequestParam(value = "queryDto") String queryDto) {
        // Takes the same parsing path, and the statistics come back as a single map.
        return WeaResult.success(dsCommonServiceImpl.getStatData(JSONObject.parseObject(queryDto, QueryDto.class)));
    }

    @RequestMapping("/getServices")
    public WeaResult<Set> getServices(@PathVariable("module") String module){
        // This handler has no DataSourceAspectAction annotation and bypasses DSCommonService. It
        // returns whatever object is cached under DATASOURCE_SERVICE_KEY in the WEAVER_DATA_SOURCE
        // region, cast to Set with no check.
        Set<String> serviceNameSets = (Set) baseCache.get("WEAVER_DATA_SOURCE", "DATASOURCE_SERVICE_KEY");
        return WeaResult.success(serviceNameSets);
    }
}
