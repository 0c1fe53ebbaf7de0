/*
 * Serves chart plugin data over HTTP for both running pages and the page designer, delegating to
 * ChartService and wrapping results in WeaResult. Runtime endpoints identify the chart by pageId
 * and compId, while designer endpoints send the whole plugin config LZ-encoded and decode it here.
 * Both paged variants gather their parameters into a CommonRequestDto and call the same service
 * method, getDataByPage. Each data endpoint carries a Permission annotation naming pageId, with
 * view rights for runtime and edit rights for the designer.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.dto.ChartResultDto;
import com.zalmevel.ebuilder.coms.dev.base.dto.CommonRequestDto;
import com.zalmevel.ebuilder.coms.dev.base.service.ChartService;
import com.zalmevel.ebuilder.coms.sdk.enums.DateType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The same endpoints answer under both the /api and /sapi prefixes, with module and submodule
 * taken from the path.
 */
@RestController
@RequestMapping({"/api/{module}/{submodule}/chart", "/sapi/{module}/{submodule}/chart"})
@Api(tags = "插件服务-图表插件接口")
@WeaPermission(publicPermission = true)
public class ChartController {

    @Autowired
    private ChartService chartService;

    // This endpoint declares view permission on the page identified by the pageId request
    // parameter, and it returns the full list without paging.
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation("获取插件数据-运行")
    @PostMapping(value = "/getData")
    public WeaResult<List<Map<String, Object>>> getData(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("筛选条件") @RequestParam(required = false) String filter,
            @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
            @ApiParam("筛选组件id") @RequestParam(required = false) String conditionComId,
            @ApiParam("下级id") @RequestParam(required = false) String childrenId,
            @ApiParam("日期类型") @RequestParam(required = false) DateType dateType,
            @ApiParam("图表类型") @RequestParam(required = false) String chartType,
            @ApiParam("权限过滤") @RequestParam(required = false) String permissionType,
            @ApiParam("数据源自定义参数") @RequestParam(required = false) String dsQueryCustomParams,
            @ApiParam("看板搜索参数conditionTree结构")
            @RequestParam(required = false)
            String conditionTreeFilter
    ) {
        // The service call takes conditionTreeFilter before dsQueryCustomParams, which reverses
        // their order in this signature; because both are strings, swapping them would not be
        // caught by the compiler.
        return WeaResult.success(chartService.getData(pageId, compId, filter, pageFilter, conditionComId, childrenId, dateType, chartType, permissionType, conditionTreeFilter, dsQueryCustomParams));
    }

    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation("获取插件数据-运行(分页)")
    @PostMapping(value = "/getDataByPage")
    public WeaResult<ChartResultDto> getDataByPage(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("筛选条件") @RequestParam(required = false) String filter,
            @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
            @ApiParam("筛选组件id") @RequestParam(required = false) String conditionComId,
            @ApiParam("下级id") @RequestParam(required = false) String childrenId,
            @ApiParam("日期类型") @RequestParam(required = false) DateType dateType,
            @ApiParam("图表类型") @RequestParam(required = false) String chartType,
            @ApiParam("权限过滤") @RequestParam(required = false) String permissionType,
            @ApiParam("看板搜索参数conditionTree结构")
            @RequestParam(required = false) String conditionTreeFilter,
            @ApiParam("页码") @RequestParam(defaultValue = "1") Integer pageNo,
            @ApiParam("页大小") @RequestParam(defaultValue = "10") Integer pageSize
    ) {
        // Runtime mode builds the dto with true and identifies the chart by pageId and compId, and
        // each setter returns the dto so the calls can be chained. pageNo and pageSize default to
        // 1 and 10 when they are not sent. Unlike getData, this endpoint does not accept
        // dsQueryCustomParams.
        CommonRequestDto commonRequestDto = new CommonRequestDto(true).setPageId(pageId).setCompId(compId)
                .setFilter(filter).setPageFilter(pageFilter).setConditionComId(conditionComId).setChildrenId(childrenId)
                .setDateType(dateType).setChartType(chartType).setPermissionType(permissionType).setConditionTreeFilter(conditionTreeFilter)
                .setPageNo(pageNo).setPageSize(pageSize);
        // The same service method handles designer requests, and the dto's constructor flag and
        // filled fields are what tell the two modes apart.
        return WeaResult.success(chartService.getDataByPage(commonRequestDto));
    }

    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation("获取插件数据-设计器")
    @PostMapping(value = "/previewData")
    public WeaResult<List<Map<String, Object>>> previewData(@ApiParam("插件配置json") @RequestParam String config,
                                                            @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                                            @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                                            @ApiParam("下级id") @RequestParam(required = false) String childrenId,
                                                            @ApiParam("日期类型") @RequestParam(required = false) DateType dateType,
                                                            @ApiParam("数据源自定义参数") @RequestParam(required = false) String dsQueryCustomParams,
                                                            @ApiParam("权限过滤") @RequestParam(required = false) String permissionType) {
        // The designer config arrives LZ-encoded and is decoded before being parsed into a map.
        Map<String, Object> configMap = JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config), Map.class);
        // This overload takes the config map instead of page and component ids, and it receives no
        // conditionComId, chartType or conditionTreeFilter.
        return WeaResult.success(chartService.getData(configMap, filter, pageFilter, childrenId, dateType, permissionType, dsQueryCustomParams));
    }

    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation("获取插件数据-设计器")
    @PostMapping(value = "/previewDataByPage")
    public WeaResult<ChartResultDto> previewDataByPage(@ApiParam("插件配置json") @RequestParam String config,
                                                       @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                                       @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                                       @ApiParam("下级id") @RequestParam(required = false) String childrenId,
                                                       @ApiParam("日期类型") @RequestParam(required = false) DateType dateType,
                                                       @ApiParam("权限过滤") @RequestParam(required = false) String permissionType,
                                                       @ApiParam("页码") @RequestParam(defaultValue = "1") Integer pageNo,
                                                       @ApiParam("页大小") @RequestParam(defaultValue = "10") Integer pageSize) {
        // Designer mode builds the dto with false and supplies the decoded config in place of
        // pageId and compId; pageNo and pageSize default to 1 and 10, as in the runtime variant.
        CommonRequestDto commonRequestDto = new CommonRequestDto(false).setLayoutCompConfig(JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config), Map.class)).setFilter(filter).setPageFilter(pageFilter)
                .setChildrenId(childrenId).setDateType(dateType).setPermissionType(permissionType).setPageNo(pageNo).setPageSize(pageSize);
        return WeaResult.success(chartService.getDataByPage(commonRequestDto));
    }

    // Unlike the data endpoints, this one carries no Permission annotation.
    @GetMapping(value = "/getExternalDataDemo")
    @ApiOperation("外部数据源demo")
    public JSONObject getExternalDataDemo(@ApiParam("图表类型") @RequestParam(required = false) String type) {
        // The result is returned as a bare JSONObject rather than wrapped in WeaResult, so the
        // response body is the demo data itself; type is null when it is not sent.
        return chartService.getExternalDataDemo(type);
    }
}
