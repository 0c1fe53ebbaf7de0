/*
 * Two endpoints return the rows of a cross report component as a list of maps, one in run mode and
 * one for designer preview. The run endpoint locates the component by pageId and compId, needing
 * VIEW on the page, while the preview endpoint needs EDIT and receives the component configuration
 * as a JSON string. Both pass the optional filter and pageFilter strings unchanged into overloads
 * of CrossReportService.getData.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.CrossReportService;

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

import static com.zalmevel.common.base.entity.result.WeaResult.success;

/**
 * 二维报表插件
 */
@RestController
@RequestMapping("/api/{module}/{submodule}/crossreport")
@Api(tags = "插件服务-二维报表插件接口")
@WeaPermission(publicPermission = true)
public class CrossReportController {
    /**
     * The only collaborator; both endpoints delegate to its getData overloads.
     */
    @Autowired
    private CrossReportService crossReportService;


    /**
     * 获取插件数据
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @ApiOperation(value = "获取插件数据-运行")
    @PostMapping("/getData")
    public WeaResult<List<Map<String,Object>>> getData(
            @ApiParam(value = "页面id") @RequestParam Long pageId,
            @ApiParam(value = "插件id") @RequestParam String compId,
            @ApiParam(value = "筛选条件") @RequestParam(required = false) String filter,
            @ApiParam(value = "页面筛选条件") @RequestParam(required = false) String pageFilter){

        // filter and pageFilter are optional and may be null when handed to the service.
        return success(crossReportService.getData(pageId, compId, filter, pageFilter));
    }

    /**
     * Preview variant that builds the report from a supplied configuration rather than a stored
     * component.
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.EDIT,id = "pageId")
    @ApiOperation(value = "获取插件数据-设计器")
    @PostMapping("/previewData")
    public WeaResult<List<Map<String,Object>>> previewData(
            @ApiParam(value = "插件配置json") @RequestParam String config,
            @ApiParam(value = "筛选条件") @RequestParam(required = false) String filter,
            @ApiParam(value = "页面筛选条件") @RequestParam(required = false) String pageFilter){
        // config is parsed as plain JSON with no decryption step, and the unchecked cast assumes a
        // String-keyed map.
        Map<String,Object> cc = (Map<String,Object>) JSONUtil.parse(config, Map.class);
        // Calls the map-based getData overload, so no page or component id reaches the service.
        return success(crossReportService.getData(cc,filter,pageFilter));
    }

}
