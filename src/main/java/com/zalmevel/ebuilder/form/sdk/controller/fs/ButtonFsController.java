/*
 * Serves the REST endpoints for setting up form buttons: listing, toggling, deleting, reordering,
 * saving, copying and permission editing, plus checks for custom SQL tips, interface URLs and
 * linkable object fields. Each handler reads the current user from UserContext and passes the
 * request data with that user to a service. Button configuration goes through ButtonFsService. Log
 * counts, URL checks and permission deletion go to the qualified ButtonService bean, and field
 * lookup goes to FieldService. Every response is wrapped in WeaResult.success, and the
 * confirmation messages are built from localized labels.
 */
package com.zalmevel.ebuilder.form.sdk.controller.fs;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.contentmoderation.annotation.WeaSensitiveScan;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.request.button.ButtonRequest;
import com.zalmevel.ebuilder.form.base.request.button.FileAddressRequestMul;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.ebuilder.form.rpc.RemoteTenantRPCService;
import com.zalmevel.ebuilder.form.sdk.dto.CopyButtonDto;
import com.zalmevel.ebuilder.form.sdk.dto.GetFsButtonListDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonFsService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.framework.utils.WeaverConfigUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.StringUtils;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level third-party permission covers the three button menu types. Both path prefixes
 * reach the same handlers, and no handler reads the appId path variable.
 */
@ThirdPartyAppPermission(menuTypes = {MenuType.button,MenuType.likebutton,MenuType.followbutton})
@WeaPermission(publicPermission = true)
@RequestMapping(value = {"/api/ebuilder/form/fs/button", "/api/ebuilder{appId}/form/fs/button"})
@RestController
public class ButtonFsController {

    @Autowired
    private ButtonFsService buttonFsService;

    // The qualifier picks one named ButtonService implementation out of several beans.
    // ButtonUsController injects the same one.
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    @Autowired
    private RemoteTenantRPCService remoteTenantService;

    @Autowired
    private CustomTipsService customTipsService;

    @Autowired
    private WeaverConfigUtils weaverConfigUtils;

    @Autowired
    private FieldService fieldService;

    /**
     * 获取按钮列表&按钮权限列表
     *
     * @param getFsButtonListDto
     * @return
     */
    @WeaSensitiveScan(scan = false)
    @PostMapping("/getButtonList")
    public WeaResult<EbuilderButtonListVoMul> getButtonList(@RequestBody GetFsButtonListDto getFsButtonListDto) {
        // The service builds both the button list and the button permission entries for this user
        // in one result.
        User user = UserContext.getCurrentUser();
        EbuilderButtonListVoMul ebuilderButtonListVo = buttonFsService.getButtonList(getFsButtonListDto,user);
        return WeaResult.success(ebuilderButtonListVo);
    }

    /**
     * 更新按钮开关
     */
    @PostMapping("/updateOpened")
    public WeaResult updateOpened(@RequestBody ButtonMul button) {
        User user = UserContext.getCurrentUser();
        // The tenant key from the session user overwrites any tenant key the client sent in the
        // body before the service sees it.
        button.setTenantKey(user.getTenantKey());
        buttonFsService.updateOpened(button,user);
        // The message is label 190282, or its Chinese fallback text, followed by a full-width
        // exclamation mark.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190282L, "保存成功") + "！");
    }


    /**
     * 删除按钮
     */
    @GetMapping("/deleteButton")
    public WeaResult deleteButton(Long buttonId) {
        // buttonId has no @RequestParam, so Spring binds it as an optional query parameter. If it
        // is absent, null reaches the service.
        User user = UserContext.getCurrentUser();
        buttonFsService.deleteButton(buttonId,user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190029L, "删除成功") + "！");
    }


    /**
     * 更新按钮权限排序
     */
    @PostMapping("/updateOrder")
    public WeaResult<EbuilderButtonListVoMul> updateOrder(@RequestBody GetFsButtonListDto getFsButtonListDto) {
        User user = UserContext.getCurrentUser();
        // After saving the new order, the service returns the refreshed list, so the client needs
        // no second getButtonList call.
        EbuilderButtonListVoMul ebuilderButtonListVoMul = buttonFsService.updateOrder(getFsButtonListDto,user);
        return WeaResult.success(ebuilderButtonListVoMul);
    }

    /**
     * 保存/编辑按钮权限
     */
    @PostMapping("/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody SaveOrUpdateParamMul saveOrUpdateParam) {
        User user = UserContext.getCurrentUser();
        // The service's return value is sent back unchanged as the response data.
        return WeaResult.success(buttonFsService.saveOrUpdateButton(saveOrUpdateParam,user));
    }

    /**
     * 获取按钮具体动作和权限（编辑时）
     *
     * @return
     */
    @GetMapping("/getActionAndPermission")
    public WeaResult getActionAndPermission(Long buttonId) {
        User user = UserContext.getCurrentUser();
        // Used when an existing button is opened for editing. The action and permission data come
        // back together in one call.
        return WeaResult.success(buttonFsService.getActionAndPermission(buttonId,user));
    }

    /**
     * 复制按钮
     */
    @PostMapping("/copyButton")
    public WeaResult copyButton(@RequestBody CopyButtonDto copyButtonDto) {
        User user = UserContext.getCurrentUser();
        // Only the id and the new name are taken from the DTO. The name is passed on as an Object
        // without any conversion.
        Long buttonId = copyButtonDto.getButtonId();
        Object buttonName = copyButtonDto.getButtonName();
        return WeaResult.success(buttonFsService.copyButton(buttonId,buttonName,user));
    }

    /**
     * 获取操作日志数据用统计条数
     *
     * @param objId
     * @param buttonType
     * @param buttonKey
     * @return
     */
    @GetMapping("/getViewDatas")
    public WeaResult getViewDatas(Long objId, String buttonType, String buttonKey) {
        User user = UserContext.getCurrentUser();
        // Unlike the other calls in this class, this one goes to the shared ButtonService and adds
        // a fixed trailing argument of 1.
        return WeaResult.success(buttonService.getViewDatas(objId, buttonType, buttonKey, user,1));
    }

    /**
     * 检测是否有自定义sql权限
     *
     * @return
     */
    @GetMapping("/checkCustomSqlEnable")
    @ResponseBody
    @ThirdPartyAppPermission(publicPermission = true)
    public WeaResult checkCustomSqlEnable() {
        // The response is a one-key map, for example {"sqlEnable": false} when the tenant has no
        // SQL configuration.
        Map<String, Boolean> result = new HashMap<>();
        SimpleEmployee emp = UserContext.getCurrentUser();
        boolean sqlEnable = remoteTenantService.checkSqlConfig(emp.getTenantKey());
        result.put("sqlEnable", sqlEnable);
        return WeaResult.success(result);
    }

    /**
     * 自定义sql校验
     *
     * @param customTips
     * @return
     */
    @PostMapping("/checkTipsSql")
    @ResponseBody
    public WeaResult checkTipsSql(@RequestBody CustomTips customTips) {
        String errorStr = "";
        SimpleEmployee emp = UserContext.getCurrentUser();
        weaverConfigUtils.isPrivateDeploy();
        // The tenant's SQL authorization is checked before the SQL is validated. When it is not
        // granted, AppException with label 249557 ends the request and customTipsService is never
        // called.
        boolean sqlEnable = remoteTenantService.checkSqlConfig(emp.getTenantKey());
        if (!sqlEnable) {
            throw new AppException("未授权自定义SQL，请联系管理员！", 249557L);
        }
        errorStr = customTipsService.checkTipsSql(customTips, emp);
        Map<String, String> result = new HashMap<>();
        // The error key appears only when the service returns a non-empty message.
        if (!StringUtils.isEmpty(errorStr)) {
            result.put("error", errorStr);
        }
        // isCheckSave is always "false". A valid statement gives {"isCheckSave":"false"}, and an
        // invalid one gives {"error": message, "isCheckSave":"false"}.
        result.put("isCheckSave", "false");
        return WeaResult.success(result);
    }


    @PostMapping("/checkfileAddress")
    @ApiOperation("校验接口url")
    public WeaResult checkfileAddress(@RequestBody List<FileAddressRequestMul> fileAddress) {
        // The whole list of addresses goes to the service in one call, together with the user.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(buttonService.checkfileAddress(fileAddress, user));
    }

    /**
     * 获取可关联的对象表单字段
     *
     * @param objId
     * @return
     */
    @GetMapping("/getObjFields")
    public WeaResult<Map<String, Object>> getObjFields(@RequestParam Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // @RequestParam makes objId required, so Spring rejects a request that lacks it before
        // this line runs.
        return WeaResult.success(fieldService.getObjFields(objId, user));
    }

    /**
     * 删除按钮权限
     *
     * @param buttonRequest
     * @return
     */
    @PostMapping("/deleteButtonPerm")
    @ApiOperation("删除按钮权限")
    public WeaResult deleteButtonPerm(@RequestBody ButtonRequest buttonRequest) {
        User user = UserContext.getCurrentUser();
        // Permission deletion goes to ButtonService rather than ButtonFsService, yet it returns
        // the same label 190029 as deleteButton.
        buttonService.deleteButtonPerm(buttonRequest,user);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190029L, "删除成功") + "！");
    }


}
