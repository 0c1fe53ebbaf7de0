/*
 * Serves the reminder-setting list and save calls for special applications. Each handler reads the
 * current user from UserContext, passes it with the request values to MessageSetService and wraps
 * the returned value in WeaResult.success. The class carries WeaPermission with publicPermission
 * set to true, and no handler adds its own check.
 */
package com.zalmevel.ebuilder.form.message.controller.bs;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.message.service.MessageSetService;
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
 * 专项应用 消息提醒 后台接口
 */
@RequestMapping("/api/bs/ebuilder/form/message/consumer")
@WeaPermission(publicPermission = true)
@RestController
@Api(value = "专项应用-提醒设置", tags = "专项应用-提醒设置")
public class MessageBsTpaConfigController {
    @Autowired
    private MessageSetService messageSetService;

    @ApiOperation(value = "获取专项应用 后台消息提醒配置信息列表", notes = "获取专项应用 后台消息提醒配置信息列表")
    @GetMapping(value = "/getTpaTriggerList")
    public WeaResult getTpaTriggerList(@RequestParam(value = "apid", required = false, defaultValue = "") String apid,
                                       @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                       @RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
                                       @RequestParam(value = "searchVal", required = false, defaultValue = "") String searchVal) {
        User user = UserContext.getCurrentUser();
        // The service takes pageSize before pageIndex, the reverse of the request parameter order,
        // so keep this order when editing the call.
        Map<String, Object> result = messageSetService.getTpaTriggerList(user, apid, pageSize, pageIndex, searchVal);
        return WeaResult.success(result);
    }

    @ApiOperation(value = "获取消息提醒配置信息列表", notes = "获取消息提醒配置信息列表")
    @GetMapping(value = "/getTriggerList")
    public WeaResult getTriggerList(@RequestParam(value = "apid", required = false, defaultValue = "") String apid,
                                    @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                    @RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
                                    @RequestParam(value = "searchVal", required = false, defaultValue = "") String searchVal) {
        User user = UserContext.getCurrentUser();
        // The trailing arguments false, 0, 1 are fixed here. The getTriggerList endpoint in
        // MessageSetController passes null instead of 1 as the last argument.
        Map<String, Object> result = messageSetService.getTriggerList(user, apid, pageSize, pageIndex, searchVal, false, 0, 1);
        return WeaResult.success(result);
    }

    @PostMapping(value = "/saveSelectedTpaTrigger")
    public WeaResult saveSelectedTpaTrigger(@RequestBody JSONObject param, @RequestParam("apid") String apid) {
        User user = UserContext.getCurrentUser();
        return WeaResult.success(messageSetService.saveSelectedTpaTrigger(user, apid, param));
    }
}
