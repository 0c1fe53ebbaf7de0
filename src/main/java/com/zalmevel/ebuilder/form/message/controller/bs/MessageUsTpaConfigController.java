/*
 * Exposes the front-end reminder settings of a special-purpose application as REST endpoints under
 * two base paths, one of which carries an appId path segment. Every handler reads the current user
 * from UserContext, passes it with the request values to a service, and wraps the result in
 * WeaResult.success. MessageSetService handles everything except the company and security-level
 * lookup, which goes to ObjService, and physical-table form fields, which go to
 * PhysicalTableMessageSetService. The class-level ThirdPartyAppPermission covers the message menu
 * with app authorisation, and several handlers declare their own variant of that annotation.
 */
package com.zalmevel.ebuilder.form.message.controller.bs;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.entity.CompanySeclevelEntity;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.message.MessageTpaConfig;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.ebuilder.form.message.entity.TriggerBaseMul;
import com.zalmevel.ebuilder.form.message.service.MessageSetService;
import com.zalmevel.ebuilder.form.message.service.PhysicalTableMessageSetService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * bs端消息提醒前台提醒
 */
@RequestMapping({
        "/api/ebuilder/form/fs/message/consumer",
        "/api/ebuilder{appId}/form/fs/message/consumer" })
@RestController
@ThirdPartyAppPermission(menuType = MenuType.message,authType = "app")
@Api(value = "专项应用-提醒设置", tags = "专项应用-提醒设置")
public class MessageUsTpaConfigController {
    @Autowired
    private MessageSetService messageSetService;
    @Autowired
    private ObjService objService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableMessageSetService physicalTableMessageSetService;
    @ApiOperation(value = "获取专项应用 前台消息提醒配置信息列表", notes = "获取专项应用 前台消息提醒配置信息列表")
    @GetMapping("/getFrontTpaTriggerList")
    public WeaResult getFrontTpaTriggerList(
            @RequestParam(value = "apid",required = false,defaultValue = "") String apid,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
            @RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
            @RequestParam(value = "searchVal",required = false,defaultValue = "") String searchVal
    ) {
        User user = UserContext.getCurrentUser();
        // The service takes pageSize before pageIndex, the reverse of the request order, so a
        // request with no parameters becomes (user, "", 10, 1, "").
        Map<String, Object> Result = messageSetService.getFrontTpaTriggerList(user,apid, pageSize, pageIndex, searchVal);
        return WeaResult.success(Result);
    }

    @ApiOperation(value = "获取消息提醒设置信息", notes = "获取消息提醒设置信息")
    @GetMapping("/getTriggerData")
    public WeaResult getTriggerData(
            @RequestParam(value = "triggerId", required = true) String triggerId
    ) {
        User user = UserContext.getCurrentUser();
        // triggerId is required, so Spring rejects a request without it before this line runs.
        TriggerBaseMul triggerBaseMul = messageSetService.getTriggerData(user, triggerId);
        return WeaResult.success(triggerBaseMul);
    }

    /**
     * 新增触发配置信息/修改触发配置信息
     *
     * @return
     */
    @ApiOperation(value = "保存消息提醒配置信息", notes = "保存消息提醒配置信息")
    @PostMapping("/saveTrigger")
    public WeaResult saveTrigger(
            @RequestBody JSONObject param
    ) {
        User user = UserContext.getCurrentUser();
        // The body is forwarded unchanged with a fixed true as the third argument, and the service
        // decides whether it creates or updates a trigger.
        Map<String, Object> result = messageSetService.saveTrigger(user, param,true);
        return WeaResult.success(result);
    }

    /**
     * 新增触发配置信息
     *
     * @return
     */
    @ApiOperation(value = "保存消息提醒配置信息", notes = "保存消息提醒配置信息")
    @PostMapping("/saveCopyTrigger")
    public WeaResult saveCopyTrigger(
            @RequestBody JSONObject param
    ) {
        User user = UserContext.getCurrentUser();
        // Takes the same request body as saveTrigger, but the copy method receives no extra flag.
        Map<String, Object> result = messageSetService.saveCopyTrigger(user, param);
        return WeaResult.success(result);
    }

    // This handler changes a status but is mapped to GET. apid has no required=false, so Spring
    // treats it as mandatory, unlike in getFrontTpaTriggerList, where it defaults to an empty
    // string.
    @ApiOperation(value = "启用或关闭消息提醒配置信息", notes = "启用或关闭消息提醒配置信息")
    @GetMapping("/changeStatus")
    public WeaResult changeStatus(
            @RequestParam(value = "triggerId", required = true) String triggerId,
            @RequestParam(value = "status", required = true) String status,
            @RequestParam(value = "apid")String apid
    ) {
        User user = UserContext.getCurrentUser();
        // status is passed on as the raw string, and the returned MessageTpaConfig becomes the
        // response data.
        MessageTpaConfig messageTpaConfig = messageSetService.changeTpaStatus(user, triggerId, apid, status);
        return WeaResult.success(messageTpaConfig);
    }

    // Carries its own ThirdPartyAppPermission without the authType of the class-level one. Both
    // triggerId and apid are mandatory.
    @ApiOperation(value = "删除消息提醒配置信息", notes = "删除消息提醒配置信息")
    @PostMapping("/deleteTrigger")
    @ThirdPartyAppPermission(menuType = MenuType.message)
    public WeaResult deleteTrigger(
            @RequestParam(value = "triggerId", required = true) String triggerId,
            @RequestParam(value = "apid")String apid
    ) {
        User user = UserContext.getCurrentUser();
        Map<String,Object> result = messageSetService.deleteTrigger(user, triggerId,apid,true);
        return WeaResult.success(result);
    }

    /**
     * 传参数字段
     *
     * @param formId
     * @return
     */
    @ApiOperation(value = "获取表单字段列表", notes = "获取表单字段列表")
    @GetMapping("/getFormField")
    @ThirdPartyAppPermission(publicPermission=true,menuType = MenuType.message)
    public WeaResult getFormField(
            @RequestParam(value = "formId",required = false) String formId
    ) {
        // The current user is held as SimpleEmployee here, which both field services accept.
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String,Object> result = null;
        // formId is optional; without it the standard service returns an empty field list, while a
        // non-numeric id still throws NumberFormatException. Physical-table objects are served by
        // a separate service.
        if( formId != null && !formId.isEmpty() && physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(formId))){
            // Reached only for a non-empty formId that parses as a Long and that the utility
            // reports as a physical table. The id is still passed on as the original string.
            result = physicalTableMessageSetService.getFormField(user,formId);
        }else{
            // Receives null, empty and non-physical ids. For example, formId=null never reaches
            // Long.valueOf because the null check short-circuits the condition.
            result = messageSetService.getFormField(user, formId);
        }
        return WeaResult.success(result);
    }

    @ApiOperation(value = "获取企业微信应用列表", notes = "获取企业微信应用列表")
    @GetMapping("/getAgentList")
    @ThirdPartyAppPermission(publicPermission=true,menuType = MenuType.message)
    public WeaResult getAgentList() throws Exception {
        User user = UserContext.getCurrentUser();
        // getAgentList declares Exception, so any failure from the service propagates out of the
        // handler.
        Map<String,Object> result = messageSetService.getAgentList(user);
        return WeaResult.success(result);
    }
    // Has no ApiOperation, and its entity comes from ObjService rather than the message services.
    @GetMapping("/companyAndSeclevel")
    @ThirdPartyAppPermission(publicPermission = true,menuType = MenuType.message)
    public WeaResult getCompanyAndSeclevel() {
        SimpleEmployee user = UserContext.getCurrentUser();
        CompanySeclevelEntity companySeclevelEntity = objService.companySeclevelEntity(user);
        return WeaResult.success(companySeclevelEntity);
    }
}
