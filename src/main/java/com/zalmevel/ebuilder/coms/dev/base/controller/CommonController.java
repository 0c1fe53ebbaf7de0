/*
 * Exposes two HTTP endpoints for a page component's stored configuration, reachable under both the
 * /api and /sapi prefixes with any module and submodule segments. A POST hands the component id
 * and config string to CommonService and wraps its Boolean result. A GET loads the component by
 * page id and component id, lets LayoutComponentUtil fill its properties, then returns that
 * entity. Each handler carries a page-level Permission keyed by "pageId": edit for saving, view
 * for reading.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.google.common.collect.Lists;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.coms.dev.base.service.CommonService;
import com.zalmevel.ebuilder.coms.sdk.util.LayoutComponentUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/{module}/{submodule}/common", "/sapi/{module}/{submodule}/common"})
@Api(tags = "插件服务-公共接口")
@WeaPermission(publicPermission = true)
public class CommonController {

    private static final Logger log = LoggerFactory.getLogger(CommonController.class);

    @Autowired
    private CommonService commonService;

    @Autowired
    private LayoutComponentUtil layoutComponentUtil;

    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation("更新组件配置")
    @PostMapping(value = "/config")
    public WeaResult<Boolean> getData(@ApiParam("组件id") @RequestParam String compId,
                                      @ApiParam("组件配置") @RequestParam String config) {
        // The config string is passed on as received, and whatever Boolean the service returns
        // becomes the payload of a success result.
        return WeaResult.success(commonService.saveComponentConfig(compId, config));
    }
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @GetMapping(value = "/getConfig")
    @ApiOperation(value = "根据组件id获取组件配置")
    public WeaResult<LayoutComponentEntity> getCompConfig(@RequestParam Long pageId,
                                                     @RequestParam String compId) {
        LayoutComponentEntity layoutComponentEntity = commonService.getLayoutComponentEntity(pageId,compId);
        // fillProperty takes a list, so the single entity is wrapped in a one-element list. Its
        // return value is ignored and the same entity is returned next, so the filled properties
        // must be set on that object.
        layoutComponentUtil.fillProperty(Lists.newArrayList(layoutComponentEntity),null);
        return WeaResult.success(layoutComponentEntity);
    }
}
