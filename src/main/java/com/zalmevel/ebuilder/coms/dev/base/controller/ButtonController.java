/*
 * Serves the list-button plugin: each endpoint turns request parameters into the shape
 * ButtonService expects and returns its answer wrapped in a success WeaResult. Config and dataset
 * arrive as JSON strings and are parsed into maps here. The designer preview config is first
 * decoded with decryptByLZ, while runtime datasets are parsed exactly as sent. Comma-separated id
 * lists are also split here, so the service receives a list rather than a raw string.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.ButtonService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/{module}/{submodule}/button")
@Api(tags = "插件服务-列表按钮接口")
@WeaPermission(publicPermission = true)
public class ButtonController {


    @Autowired
    private ButtonService buttonService;


    @PostMapping(value = "/openButtonList")
    @ApiOperation(value = "获取插件开启按钮列表")
    public WeaResult openButtonList(@ApiParam("页面id") @RequestParam Long pageId,
                                    @ApiParam("插件id") @RequestParam String compId) {
        return WeaResult.success(buttonService.openButtonList(pageId, compId));
    }

    @PostMapping(value = "/previewButtonList")
    @ApiOperation(value = "获取插件按钮列表-设计器")
    public WeaResult previewButtonList(@ApiParam("页面id") @RequestParam Long pageId,
                                       @ApiParam("插件配置json") @RequestParam String config) {
        // The designer sends config LZ-encoded, so the string is decoded before JSON parsing, and
        // only the decoded map is handed to the service.
        Map<String, Object> configMap = JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config), Map.class);
        return WeaResult.success(buttonService.previewButtonList(configMap));
    }

    @PostMapping(value = "/getButtonList")
    @ApiOperation(value = "获取插件按钮列表")
    public WeaResult getButtonList(@ApiParam("插件配置json") @RequestParam String dataset) {
        Map<String, Object> datasetMap = JSONUtil.parse(dataset, Map.class);
        return WeaResult.success(buttonService.getButtonList(datasetMap));
    }

    @PostMapping(value = "/getButtonListByType")
    @ApiOperation(value = "获取插件按钮列表")
    public WeaResult getButtonListByType(@ApiParam("组件类型") String type,
                                         @ApiParam("插件配置json") @RequestParam String dataset) {
        Map<String, Object> datasetMap = JSONUtil.parse(dataset, Map.class);
        // The dataset is parsed the same way as in getButtonList, but this two-argument service
        // overload also receives the component type.
        return WeaResult.success(buttonService.getButtonList(type, datasetMap));
    }

    @PostMapping(value = "/getLineEndDropButton")
    @ApiOperation(value = "获取插件开启行末下拉按钮列表")
    public WeaResult getLineEndDropButton(@RequestParam String lineEndDropButtons,
                                          @RequestParam String dataId,
                                          @RequestParam Long pageId,
                                          @RequestParam String compId,
                                          @RequestParam(required = false) String otherParams) {
        // The service takes pageId and compId before dataId, which differs from the order of the
        // request parameters here; otherParams stays null when it is omitted.
        return WeaResult.success(buttonService.getLineEndDropButton(lineEndDropButtons, pageId, compId, dataId, otherParams));
    }


    @PostMapping(value = "/getLineEndButton")
    @ApiOperation(value = "获取插件开启行末下拉按钮列表")
    public WeaResult getLineEndButton(@RequestParam String lineEndButtons,
                                      @RequestParam String dataIds,
                                      @RequestParam Long pageId,
                                      @RequestParam String compId,
                                      @RequestParam(required = false) String otherParams) {
        // The dataIds string is split on commas and copied into an ArrayList because Arrays.asList
        // is fixed-size, so the service gets a list it can grow or shrink. For example, "12,15"
        // becomes ["12", "15"]. String.split drops trailing empty strings, so "12,15," gives the
        // same two entries, while an empty string gives one empty element.
        return WeaResult.success(buttonService.getLineButton(lineEndButtons, pageId, compId, new ArrayList<>(Arrays.asList(dataIds.split(","))), otherParams));
    }

    @PostMapping(value = "/getExportDatas")
    @ApiOperation(value = "获取导出数据")
    public WeaResult getExportDatas(@RequestParam Long pageId,
                                    @RequestParam String compId,
                                    @RequestParam(required = false) String filter,
                                    @RequestParam(required = false) String pageFilter,
                                    @RequestParam(required = false) String permissionType,
                                    @RequestParam String exportParam) {
        // The filters and exportParam are forwarded as raw strings and are not parsed in this
        // controller.
        return WeaResult.success(buttonService.getExportDatas(pageId, compId, filter, pageFilter, permissionType, exportParam));
    }

    @PostMapping(value = "/getSearchButtonAsDisplayField")
    @ApiOperation(value = "列表式表格字段支持按钮作为显示字段")
    public WeaResult getSearchButtonAsDisplayField(@ApiParam("插件配置json") @RequestParam String dataset) {
        Map<String, Object> datasetMap = JSONUtil.parse(dataset, Map.class);
        return WeaResult.success(buttonService.getSearchButtonAsDisplayField(datasetMap));
    }

    @PostMapping(value = "/lineButtonList")
    @ApiOperation(value = "获取插件开启按钮列表")
    public WeaResult lineButtonList(@ApiParam("页面id") @RequestParam Long pageId,
                                    @ApiParam("插件id") @RequestParam String compId) {
        return WeaResult.success(buttonService.lineButtonList(pageId, compId));
    }

}
