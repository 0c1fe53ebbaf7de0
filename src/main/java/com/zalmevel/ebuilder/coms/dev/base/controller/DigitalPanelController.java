/*
 * Returns data for the digital panel plugin in two modes that reach DigitalPanelService.getData
 * through different overloads. Run mode names the component by page and component ids and needs
 * page VIEW permission. Designer mode sends the whole component configuration, which passes
 * through EbuilderCommonUtil.decryptByLZ and is then parsed from JSON; it needs page EDIT
 * permission. In both modes the filter, page filter, condition component ids, permission type and
 * main list data are optional strings forwarded unchanged.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.DigitalPanelService;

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
 * 基础插件服务-数字面板插件 后端接口
 */
@RestController
@RequestMapping("/api/{module}/{submodule}/digitalpanel")
@Api(tags = "插件服务-数字面板插件接口")
@WeaPermission(publicPermission = true)
public class DigitalPanelController {

    /**
     * Service that runs the panel queries for both the run and designer handlers.
     */
    @Autowired
    private DigitalPanelService digitalPanelService;

    /**
     * 运行
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "获取插件数据-运行")
    @PostMapping("/getData")
    public WeaResult<Map<String, Object>> getData(
                                @ApiParam("页面id") @RequestParam Long pageId,
                                @ApiParam("插件id") @RequestParam String compId,
                                @ApiParam("列表插件id") @RequestParam(required = false) String parentCompId,
                                @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                @ApiParam("筛选组件id") @RequestParam(required = false) String conditionComIds,
                                @ApiParam("权限过滤") @RequestParam(required = false) String permissionType,
                                @ApiParam("主列表数据") @RequestParam(required = false) String mainListData) {
        // Every argument is forwarded in its declared order. parentCompId, documented as the list
        // plugin id, and all the filter strings may be null when the client omits them.
        return WeaResult.success(digitalPanelService.getData(pageId, compId, parentCompId, filter, pageFilter, conditionComIds, permissionType, mainListData));
    }

    /**
     * 设计器
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation(value = "获取插件数据-设计器")
    @PostMapping("/previewData")
    public WeaResult<Map<String, Object>> previewData(
                                @ApiParam("插件配置json") @RequestParam String config,
                                @ApiParam("筛选条件") @RequestParam(required = false) String filter,
                                @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
                                @ApiParam("筛选组件id") @RequestParam(required = false) String conditionComIds,
                                @ApiParam("权限过滤") @RequestParam(required = false) String permissionType,
                                @ApiParam("主列表数据") @RequestParam(required = false) String mainListData) {
        // The config parameter must go through decryptByLZ before JSON parsing, because it does
        // not arrive as plain JSON. The parsed map takes the place of the page and component ids
        // used in run mode.
        Map<String, Object> configMap = JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config), Map.class);
        return WeaResult.success(digitalPanelService.getData(configMap, filter, pageFilter, conditionComIds, permissionType, mainListData));
    }
}
