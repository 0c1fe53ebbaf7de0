/*
 * Serves the admin endpoints for message reminder settings: list, read, save, enable or disable
 * and delete triggers, plus list form fields and list messaging agents. Every handler reads the
 * current user from UserContext, delegates to a service and wraps the result in WeaResult.success.
 * Only getFormField picks between two services, depending on whether the form is backed by a
 * physical table.
 */
package com.zalmevel.ebuilder.form.message.controller.bs;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.contentmoderation.annotation.WeaSensitiveScan;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.message.entity.TriggerBaseMul;
import com.zalmevel.ebuilder.form.message.service.MessageSetService;
import com.zalmevel.ebuilder.form.message.service.PhysicalTableMessageSetService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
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

@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/message")
@RestController
@Api(value = "消息设置后台接口", tags = "消息设置后台接口")
public class MessageSetController {

    @Autowired
    private MessageSetService messageSetService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableMessageSetService physicalTableMessageSetService;


    /**
     * Only this endpoint sets WeaSensitiveScan with scan = false.
     */
    @WeaSensitiveScan(scan = false)
    @ApiOperation(value = "获取提醒设置列表", notes = "获取提醒设置列表")
    @GetMapping(value = "/getTriggerList")
    public WeaResult getTriggerList(@RequestParam(value = "apid", required = false, defaultValue = "") String apid,
                                    @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                    @RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
                                    @RequestParam(value = "searchVal", required = false, defaultValue = "") String searchVal) {
        User user = UserContext.getCurrentUser();
        // The last argument is null here, while the TPA controller's getTriggerList passes 1 with
        // the same other flags.
        Map<String, Object> result = messageSetService.getTriggerList(user, apid, pageSize, pageIndex, searchVal, false, 0, null);
        return WeaResult.success(result);
    }

    @ApiOperation(value = "获取消息提醒设置信息", notes = "获取消息提醒设置信息")
    @GetMapping(value = "/getTriggerData")
    public WeaResult getTriggerData(@RequestParam(value = "triggerId", required = true) String triggerId) {
        User user = UserContext.getCurrentUser();
        TriggerBaseMul triggerBaseMul = messageSetService.getTriggerData(user, triggerId);
        return WeaResult.success(triggerBaseMul);
    }

    @ApiOperation(value = "保存消息提醒配置信息", notes = "保存消息提醒配置信息")
    @PostMapping(value = "/saveTrigger")
    public WeaResult saveTrigger(@RequestBody JSONObject param) {
        User user = UserContext.getCurrentUser();
        // The false flag is passed on as it is; deleteTrigger below passes false in the same way.
        Map<String, Object> result = messageSetService.saveTrigger(user, param, false);
        return WeaResult.success(result);
    }

    @ApiOperation(value = "启用或关闭消息提醒配置信息", notes = "启用或关闭消息提醒配置信息")
    @GetMapping(value = "/changeStatus")
    public WeaResult changeStatus(@RequestParam(value = "triggerId", required = true) String triggerId,
                                  @RequestParam(value = "status", required = true) String status,
                                  @RequestParam("apid") String apid) {
        User user = UserContext.getCurrentUser();
        // The service takes triggerId, apid, status in that order, which differs from the request
        // parameter order; status goes through as a string.
        Map<String, Object> result = messageSetService.changeStatus(user, triggerId, apid, status);
        return WeaResult.success(result);
    }

    @ApiOperation(value = "删除消息提醒配置信息", notes = "删除消息提醒配置信息")
    @PostMapping(value = "/deleteTrigger")
    public WeaResult deleteTrigger(@RequestParam(value = "triggerId", required = true) String triggerId,
                                   @RequestParam("apid") String apid) {
        User user = UserContext.getCurrentUser();
        Map<String, Object> result = messageSetService.deleteTrigger(user, triggerId, apid, false);
        return WeaResult.success(result);
    }

    @ApiOperation(value = "获取表单字段列表", notes = "获取表单字段列表")
    @GetMapping(value = "/getFormField")
    public WeaResult getFormField(@RequestParam(value = "formId", required = false) String formId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> result = null;
        // The null and empty checks come first, so Long.valueOf is never called on a missing
        // formId. A null or empty formId goes to messageSetService, a physical-table form goes to
        // the physical-table service with the system config, and a non-numeric formId fails with
        // NumberFormatException.
        if (formId != null && !formId.isEmpty() && physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(formId))) {
            result = physicalTableMessageSetService.getFormField(user, formId, TPSearchDto.systemConfig);
        } else {
            result = messageSetService.getFormField(user, formId);
        }
        return WeaResult.success(result);
    }


    @ApiOperation(value = "获取企业微信应用列表", notes = "获取企业微信应用列表")
    @GetMapping(value = "/getAgentList")
    public WeaResult getAgentList() throws Exception{
        User user = UserContext.getCurrentUser();
        Map<String, Object> result = messageSetService.getAgentList(user);
        return WeaResult.success(result);
    }



}
