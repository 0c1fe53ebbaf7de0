/*
 * Serves the runtime button endpoints: fetching one button's info, reporting whether buttons show
 * search results, recording clicks, and checking whether single or batched button components may
 * be displayed. Each handler takes the current user from UserContext and delegates either to the
 * qualified ButtonService bean or to EbConfigCenter, returning the result through
 * WeaResult.success. Four path prefixes, with appId, module and childmodule variables, map to the
 * same handlers, and no handler reads those variables.
 */
package com.zalmevel.ebuilder.form.sdk.controller.us.button;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonCheckFilterVo;
import com.zalmevel.ebuilder.form.base.request.button.ButtonBaseRequest;
import com.zalmevel.ebuilder.form.base.request.button.ButtonLogRequest;
import com.zalmevel.ebuilder.form.config.EbConfigCenter;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自定义按钮pc接口
 */
@WeaPermission(publicPermission = true)
@RequestMapping(value = {"/api/ebuilder/form/button", "/api/ebuilder{appId}/form/button", "/api/{module}/form/button", "/api/{module}/{childmodule}/form/button"})
@RestController
public class ButtonUsController {

    private static final Logger log = LoggerFactory.getLogger(ButtonUsController.class);
    // This is the same qualified implementation that ButtonFsController uses, so both controllers
    // share its behaviour.
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    @Autowired
    private EbConfigCenter ebConfigCenter;

    /**
     * 通过按钮id获取按钮信息
     *
     * @param buttonId
     * @return
     */
    @GetMapping("/getButtonInfoByButtonId")
    public WeaResult getButtonInfoByButtonId(Long buttonId) {
        // buttonId is an optional query parameter. If it is missing, null is passed to the
        // service.
        User user = UserContext.getCurrentUser();
        return WeaResult.success(buttonService.getButtonInfoByButtonId(buttonId, user));
    }


    /**
     * 按钮上是否显示搜索结果
     *
     * @return
     */
    @PostMapping("/isShowSearchResult")
    @ApiOperation("按钮上是否显示搜索结果")
    public WeaResult isShowSearchResult() {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The mapping is POST, but no body is read. The answer depends only on the configuration
        // center and the current user.
        boolean isShowSearchResult = ebConfigCenter.isShowSearchResult(user);
        return WeaResult.success(isShowSearchResult);
    }

    /**
     * 记录按钮点击日志
     *
     * @param buttonLogRequest
     * @return
     */
    @PostMapping("/writeLog")
    @ApiOperation("记录按钮点击日志")
    public WeaResult writeLog(@RequestBody ButtonLogRequest buttonLogRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // A false result from the service is still wrapped in success, so callers must read the
        // boolean in the data.
        boolean b = buttonService.writeLog(buttonLogRequest, user);
        return WeaResult.success(b);
    }


    /**
     * 校验当前是否能显示按钮组件，例如当表单状态不满足，则不返回
     *
     * @param buttonBaseRequest
     * @return
     */
    @PostMapping("/checkButtonFilter")
    public WeaResult<ButtonCheckFilterVo> checkButtonFilter(@RequestBody ButtonBaseRequest buttonBaseRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The request body carries everything the service needs to decide whether this button
        // component is shown. The service's verdict comes back as ButtonCheckFilterVo.
        return WeaResult.success(buttonService.checkButtonFilter(buttonBaseRequest, user));
    }

   /**
    * 校验当前是否能显示按钮组件，例如当表单状态不满足，则不返回
    *
    * @return
    */
    @PostMapping("/checkBatchButtonFilter")
    public WeaResult<ButtonCheckFilterVo> checkBatchButtonFilter(@RequestBody ButtonBaseRequest buttonBatchRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The batch check takes the same request type as the single check but calls the batch
        // service method. It also returns one ButtonCheckFilterVo.
        return WeaResult.success(buttonService.checkBatchButtonFilter(buttonBatchRequest, user));
    }
}
