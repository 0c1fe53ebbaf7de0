/*
 * Serves the map component's data over four POST endpoints, in two pairs. The point-data pair
 * reads from ListService and the statistics pair reads from ChartService. In each pair, the
 * runtime call finds a saved component by pageId and compId and is annotated to need VIEW on the
 * page. The designer preview call instead receives the component's unsaved configuration as a JSON
 * string and is annotated to need EDIT. The controller keeps no state of its own beyond the two
 * injected services.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.ChartService;
import com.zalmevel.ebuilder.coms.dev.base.service.ListService;
import com.zalmevel.ebuilder.coms.sdk.enums.DimType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mapped under the module and submodule path variables, so one controller answers for every module
 * that hosts a map component.
 */
@RestController
@RequestMapping("/api/{module}/{submodule}/map")
@Api(tags = "插件服务-地图插件接口")
@WeaPermission(publicPermission = true)
public class MapController {

    /**
     * Supplies the point data, so both point endpoints depend on it.
     */
    @Autowired
    private ListService listService;

    /**
     * Supplies the aggregated statistics, so both statistics endpoints depend on it.
     */
    @Autowired
    private ChartService chartService;

    /**
     * Runtime point data for a component already saved on a page; filter and pageFilter are
     * optional and passed through unchanged, so a missing one arrives at the service as null.
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation("获取插件数据-运行")
    @PostMapping("/getPointData")
    public WeaResult<Map<String, Object>> getPointData(@RequestParam Long pageId,
                                                       @RequestParam String compId,
                                                       @RequestParam(required = false) String filter,
                                                       @RequestParam(required = false) String pageFilter) {
        // Both integer arguments are fixed at -1 rather than read from the request, so a caller of
        // this endpoint has no way to choose them.
        return WeaResult.success(listService.getData(pageId, compId, -1, -1, filter, pageFilter));
    }

    /**
     * Designer preview of point data, built from the configuration currently being edited rather
     * than a saved component.
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation("获取插件数据-设计器")
    @PostMapping("/previewPointData")
    public WeaResult<Map<String, Object>> previewPointData(@ApiParam("插件id") @RequestParam String compId,
                                                      @ApiParam("插件配置json") @RequestParam String config,
                                                      @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                                      @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                                      @ApiParam("权限过滤") @RequestParam(required = false) String permissionType) {
        // The JSON is parsed into a raw Map, so the keys the service expects must already be
        // present in the posted text.
        Map<String, Object> configMap = JSONUtil.parse(config, Map.class);
        // Uses the config-based overload with the same -1 pair as the runtime call, and passes
        // null in the slot between pageFilter and permissionType.
        return WeaResult.success(listService.getData(configMap, -1, -1, filter, pageFilter, null, permissionType));
    }

    /**
     * Runtime statistics for a saved component; dimType is a required enum, so Spring rejects a
     * request whose value matches no DimType constant before the method runs.
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation("获取插件数据-运行")
    @PostMapping("/getStatData")
    public WeaResult<List<Map<String, Object>>> getStatData(@ApiParam("页面id") @RequestParam Long pageId,
                                                           @ApiParam("插件id") @RequestParam String compId,
                                                @ApiParam("维度项") @RequestParam DimType dimType,
                                                @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                                @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                                @ApiParam("权限过滤") @RequestParam(required = false) String permissionType) {
        // Two null arguments sit between pageFilter and permissionType, so whatever they control
        // is left unset for map statistics.
        return WeaResult.success(chartService.getData(pageId, compId, dimType, filter, pageFilter, null, null, permissionType));
    }

    /**
     * Designer preview of statistics; it mirrors getStatData but takes the configuration JSON
     * instead of pageId and compId.
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation("获取插件数据-设计器")
    @PostMapping("/previewStatData")
    public WeaResult<List<Map<String, Object>>> previewStatData(@ApiParam("插件配置json") @RequestParam String config,
                                                               @ApiParam("维度项") @RequestParam DimType dimType,
                                                               @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                                               @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                                               @ApiParam("权限过滤") @RequestParam(required = false) String permissionType) {
        // Parsed the same way as in previewPointData, as an untyped Map handed straight to the
        // service.
        Map<String, Object> configMap = JSONUtil.parse(config, Map.class);
        // Keeps the two nulls of the runtime call, so preview and runtime differ only in where the
        // configuration comes from.
        return WeaResult.success(chartService.getData(configMap, dimType, filter, pageFilter, null, null, permissionType));
    }

}
