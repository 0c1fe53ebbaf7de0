/*
 * Returns paged data for a slide component, mounted under both the /api and /sapi path prefixes.
 * The runtime endpoint identifies a saved component by pageId and compId and is annotated to need
 * VIEW on the page. The preview endpoint receives the designer's configuration JSON and is
 * annotated to need EDIT. Both forward paging and filter values to SlideService, which returns the
 * result map.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.SlideService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 表格插件-slide
 *
 */
@RestController
@RequestMapping(value = {"/api/{module}/{submodule}/slide", "/sapi/{module}/{submodule}/slide"})
@Api(tags = "插件服务-列表插件接口")
@WeaPermission(publicPermission = true)
public class SlideController {

    // The only collaborator; all data loading happens here.
    @Autowired
    private SlideService slideService;

    // The Java method is named getDatas but the route is /getData; the client depends on the
    // route, not on the method name.
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation("获取插件数据-运行")
    @PostMapping("/getData")
    public WeaResult<Map<String, Object>> getDatas(@RequestParam Long pageId,
                                                 @RequestParam String compId,
                                                 @RequestParam(value = "pageNo", defaultValue = "1") int pageNo,
                                                 @RequestParam(value = "pageSize", defaultValue = "10") int pageSize,
                                                 @RequestParam(required = false) String filter,
                                                 @RequestParam(required = false) String pageFilter,
                                                 @RequestParam(required = false) String conditionComId,
                                                 @RequestParam(required = false) String permissionType) {
        // pageNo and pageSize fall back to 1 and 10 when omitted, so a bare request gets the first
        // ten rows; conditionComId and permissionType may arrive as null.
        return WeaResult.success(slideService.getData(pageId, compId, pageNo, pageSize, filter, pageFilter, conditionComId, permissionType));
    }

    // Same paging defaults as the runtime call, applied to configuration that has not been saved
    // yet.
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation("获取插件数据-设计器")
    @PostMapping("/previewData")
    public WeaResult<Map<String, Object>> previewData(@ApiParam("插件id") @RequestParam String compId,
                                                      @ApiParam("插件配置json") @RequestParam String config,
                                                      @ApiParam("页码") @RequestParam(defaultValue = "1") int pageNo,
                                                      @ApiParam("分页数量") @RequestParam(defaultValue = "10") int pageSize,
                                                      @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                                      @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                                      @ApiParam("权限过滤") @RequestParam(required = false) String permissionType) {
        // The posted text is parsed into a raw Map, so its keys must match what SlideService
        // reads.
        Map<String, Object> configMap = JSONUtil.parse(config, Map.class);
        // The config-based overload takes neither compId nor conditionComId, so only paging, both
        // filters and permissionType travel with the parsed configuration.
        return WeaResult.success(slideService.getData(configMap, pageNo, pageSize, filter, pageFilter, permissionType));
    }


}
