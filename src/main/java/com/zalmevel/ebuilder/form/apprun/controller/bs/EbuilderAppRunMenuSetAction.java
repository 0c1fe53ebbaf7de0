/*
 * Exposes REST endpoints under /api/bs/ebuilder/form/appRun/MenuSet for reading and saving per-app
 * menu settings: run, permission, reminder and approval settings, plus the Tpa form allow lists
 * for each menu type. Each handler reads the current user from UserContext and passes it, with the
 * bound request data, to one of three injected services. It then wraps the service result in
 * WeaResult.success. The controller keeps no state and does no checking beyond Spring's parameter
 * binding.
 */
package com.zalmevel.ebuilder.form.apprun.controller.bs;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetDto;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetRequest;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderTpaMenuSetRequest;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderAuthFlowMessageSetService;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetService;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuAllowSetDetailVO;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.thirdparty.SaveOrUpdateTpaMenuDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/appRun/MenuSet")
@RestController
public class EbuilderAppRunMenuSetAction{

    @Autowired
    private EbuilderAuthFlowMessageSetService ebuilderAuthFlowMessageSetService;

    @Autowired
    private EbuilderTpaMenuSetService ebuilderTpaMenuSetService;

    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;

    @Deprecated
    @ApiOperation(value = "保存应用运行,权限,提醒,审批设置", notes = "保存应用运行,权限,提醒,审批设置")
    @PostMapping(value = "/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody EbuilderAuthFlowMessageSetRequest authFlowMessageSetRequest) {
        User user = UserContext.getCurrentUser();
        return WeaResult.success(ebuilderAuthFlowMessageSetService.saveOrUpdateMenuSet(authFlowMessageSetRequest, user));
    }

    @Deprecated
    @ApiOperation(value = "获取应用运行,权限,提醒,审批设置", notes = "获取应用运行,权限,提醒,审批设置")
    @PostMapping(value = "/getAuthFlowMessageSet")
    public WeaResult getAuthFlowMessageSet(@RequestBody EbuilderAuthFlowMessageSetDto authFlowMessageSetDto) {
        User user = UserContext.getCurrentUser();
        return WeaResult.success(ebuilderAuthFlowMessageSetService.getAuthFlowMessageSet(authFlowMessageSetDto, user));
    }

    @GetMapping(value = "/getTpaObjAllowList")
    @ApiOperation("获取专项表单设置列表")
    public WeaResult<Page<EbuilderTpaMenuSetVO>> getTpaObjAllowList(@ApiParam("应用id") @RequestParam Long appId,
                                                                    @ApiParam("当前页") @RequestParam Long pageNo,
                                                                    @ApiParam("页大小") @RequestParam Long pageSize,
                                                                    @ApiParam("搜索关键字") @RequestParam(required = false) String searchName,
                                                                    @ApiParam("类型") @RequestParam MenuType menuType) {
        User user = UserContext.getCurrentUser();
        return WeaResult.success(ebuilderTpaMenuSetService.getTpaObjAllowList(appId, pageNo, pageSize, searchName, menuType, user));
    }

    @PostMapping(value = "/saveTpaObjAllowList")
    @ApiOperation("保存专项表单设置列表")
    public WeaResult<Boolean> saveTpaObjAllowList(@RequestBody EbuilderTpaMenuSetRequest ebuilderTpaMenuSetRequest) {
        User user = UserContext.getCurrentUser();
        return WeaResult.success(ebuilderTpaMenuSetService.saveTpaObjAllowList(ebuilderTpaMenuSetRequest, user));
    }

    @PostMapping(value = "/saveOrUpdateTpaMenuSet")
    @ApiOperation("保存专项设置列表")
    public WeaResult<Boolean> saveOrUpdateTpaMenuSet(@RequestBody SaveOrUpdateTpaMenuDTO dto) {
        // Here the user is held as SimpleEmployee. The response is true whenever the service
        // returns normally, so a failure reaches the client only as an exception thrown by the
        // service.
        SimpleEmployee user = UserContext.getCurrentUser();
        ebuilderTpaMenuSetService.saveOrUpdateTpaMenuSet(dto, user);
        return WeaResult.success(true);

    }

    @GetMapping(value = "/getTpaObjAllowSetDetailList")
    @ApiOperation("获取专项表单设置列表(允许设置详细信息)")
    public WeaResult<Page<EbuilderTpaMenuAllowSetDetailVO>> getTpaObjAllowSetDetailList(@ApiParam("表单id") @RequestParam Long objId,
                                                                                        @ApiParam("当前页") @RequestParam Long pageNo,
                                                                                        @ApiParam("页大小") @RequestParam Long pageSize,
                                                                                        @ApiParam("搜索关键字") @RequestParam(required = false) String searchName,
                                                                                        @ApiParam("类型") @RequestParam  MenuType menuType) {
        User user = UserContext.getCurrentUser();
        return WeaResult.success(ebuilderTpaMenuSetDetailService.getTpaObjAllowSetDetailList(objId, pageNo, pageSize, searchName, menuType, user));
    }

    @GetMapping(value = "/deleteRepeatData")
    @ApiOperation("删除重复数据")
    public WeaResult<Object> deleteRepeatData(Long appId, String menuTypes) {
        SimpleEmployee user = UserContext.getCurrentUser();
        ebuilderTpaMenuSetService.deleteRepeatData(appId, menuTypes, user);
        return WeaResult.success("success");
    }
}
