/*
 * Reads and saves the do-not-disturb setting for reminder messages on a form record for the
 * current user. Both operations go to DoNotDisturbMessageService, and the result is wrapped in
 * WeaResult. The class-level WeaPermission marks both endpoints as public-permission.
 */
package com.zalmevel.ebuilder.form.message.controller.bs;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.message.service.DoNotDisturbMessageService;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/disturb/message")
@RestController
@Api(value = "免打扰消息设置后台接口", tags = "免打扰消息设置后台接口")
public class NotDisturbMessageController {

    @Autowired
    private DoNotDisturbMessageService disturbMessageService;

    @ApiOperation(value = "获取免消息配置信息", notes = "获取免消息配置信息")
    @GetMapping("/getDisturbMessage")
    public WeaResult getDisturbMessage( @RequestParam(value = "formId",required = false,defaultValue = "") String formId,
                                        @RequestParam(value = "dataId", required = false,defaultValue = "") String dataId,
                                        @RequestParam(value = "formDataId", required = false,defaultValue = "") String formDataId
    ) {
        User user = UserContext.getCurrentUser();
        // When the first lookup returns null, the response carries an empty map instead of null.
        // Otherwise the service is queried a second time and that second result is returned.
        return WeaResult.success(disturbMessageService.getDisturbMessage(user,formId,dataId) == null ? new HashMap<>() : disturbMessageService.getDisturbMessage(user,formId,dataId));
    }
    @ApiOperation(value = "设置免打扰消息", notes = "保存消息提醒设置免打扰消息配置信息")
    @PostMapping("/setDisturbMessage")
    public  WeaResult setDisturbMessage(@RequestBody JSONObject param) {
        User user = UserContext.getCurrentUser();
        // fastjson's getInteger yields null when status is absent from the body, and that null
        // reaches saveOrUpdate as is.
        Integer status = param.getInteger("status");
        String formId = param.getString("formId");
        // Like the other getString reads here, this gives null for a missing key rather than an
        // empty string.
        String formDataId = param.getString("formDataId");
        String dataId = param.getString("dataId");
        // formDataId sits between formId and dataId in this call, unlike the two-id order used by
        // getDisturbMessage.
        return WeaResult.success(disturbMessageService.saveOrUpdate(user,formId,formDataId,dataId,status));
    }

}
