/*
 * Serves the dataset plugin's HTTP endpoints and wraps each EbPageDatasetService result in
 * WeaResult.success. The module and submodule path segments are variables that no handler reads.
 * Run-time data and field lookups need page VIEW permission on the pageId parameter, and the
 * designer preview needs page EDIT. The SQL and browser-button endpoints carry no @Permission and
 * rely only on the class-level public WeaPermission. The controller keeps no state beyond the
 * injected service.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.EbPageDatasetService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 基础插件服务-数据集插件 后端接口
 */
@RestController
@RequestMapping("/api/{module}/{submodule}/dataset")
@Api(tags = "插件服务-数据集插件接口")
@WeaPermission(publicPermission = true)
public class DatasetController {

    /**
     * Injected service that does all the data work; each handler only maps request parameters onto
     * one of its methods.
     */
    @Autowired
    private EbPageDatasetService ebPageDatasetService;

    /**
     * 运行
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "获取插件数据-运行")
    @PostMapping("/getData")
    public WeaResult<List<Map<String, Object>>> getData(@RequestParam Long pageId, @RequestParam Long datasetId) {
        // Run mode sends only the page and dataset ids, so the service resolves the stored dataset
        // definition itself.
        return WeaResult.success(ebPageDatasetService.getData(pageId, datasetId));
    }



    /**
     * 设计器
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation(value = "获取插件数据-设计器")
    @PostMapping("/previewData")
    public WeaResult<List<Map<String, Object>>> previewData(@RequestParam Long pageId, @RequestParam String config) {
        // Designer mode sends the unsaved configuration as JSON text, which is parsed into a map
        // for the config-based getData overload; pageId is used only by the EDIT permission check.
        Map<String, Object> configMap = JSONUtil.parse(config, Map.class);
        return WeaResult.success(ebPageDatasetService.getData(configMap));
    }

    /**
     * 获取数据集显示字段
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "获取数据集显示字段")
    @GetMapping("/fields")
    public WeaResult<List<Map<String, Object>>> getFields(@RequestParam Long pageId, @RequestParam Long datasetId) {
        return WeaResult.success(ebPageDatasetService.getFields(pageId, datasetId));
    }


    /**
     * 获取SQL数据集数据
     */
    @ApiOperation(value = "获取SQL数据集数据")
    @PostMapping("/sql/getData")
    public WeaResult<List<Map<String, Object>>> getSqlData(@RequestParam Long datasetId, @RequestParam(required = false) String params) {
        // params is optional and forwarded as raw text, so the service can receive null.
        return WeaResult.success(ebPageDatasetService.getSqlData(datasetId, params));
    }

    /**
     * 获取浏览按钮数据
     */
    @ApiOperation(value = "获取浏览按钮数据")
    @PostMapping("/browser/getData")
    public WeaResult<Map<String, Object>> getBrowserData(@RequestParam String dataId , @RequestParam String componentKey , @RequestParam(required = false) String params) {
        // dataId and componentKey are required, while params may be null; the service returns a
        // single map here rather than a list of rows.
        return WeaResult.success(ebPageDatasetService.getBrowserData(dataId,componentKey, params));
    }

}
