/*
 * Exposes REST endpoints for configuring forms that belong to third-party apps. One endpoint lists
 * the forms an app may configure, another lists function ids whose setting is denied, and others
 * switch on multiple physical tables or front-end field editing. The rest bulk-mark fields or
 * layouts as system by form, app or layout ids. Each handler reads the current user from
 * UserContext, hands the work to an injected service, and wraps the outcome in WeaResult.success.
 * The handlers share no state beyond the injected beans, and none needs another to be called
 * first.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuAllowSetDetailPO;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuAllowSetDetailVO;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.service.impl.field.FieldServiceImpl;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Both base paths reach the same handlers; the second has an {appId} path segment, but no handler
 * binds it, so getThirdPartyObjVOList still needs appId as a query parameter.
 */
@RestController
@RequestMapping({"/api/ebuilder/form/fs/thirdparty", "/api/ebuilder{appId}/form/fs/thirdparty"})
@Api(value = "第三方应用",tags = "第三方应用")
public class ThirdPartyAppController {

    @Autowired
    private ObjService objService;

    @Autowired
    private ThirdPartyAppService thirdPartyAppService;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private UpdateLoaclDataDao updateLoaclDataDao;

    @Autowired
    private FieldServiceImpl fieldService;

    @Autowired
    private MultipleLayoutService multipleLayoutService;

    @Autowired
    private FormService formService;

    // Returns a map with two lists: "thirdParty" holds forms whose third-party flag is 1, and
    // "system" holds forms whose flag is empty or 0.
    @ApiOperation(value = "获取可配置的第三方表单列表", notes = "获取可配置的第三方表单列表")
    @GetMapping(value = "/getThirdPartyObjVOList")
    public WeaResult getThirdPartyObjVOList(
            @RequestParam Long appId,
            @RequestParam ThirdPartyAppConfigType type,
            String terminal) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // terminal has no @RequestParam, so it is optional and may be null; it is turned into the
        // search filter before the service narrows the app's forms.
        List<ThirdPartyObjVO> thirdPartyObjVOList = thirdPartyAppService.getThirdPartyObjVOList(appId, type, user, TPSearchDto.getTPSearchDtoByTerminal(terminal));
        // Each VO is placed by its flag, e.g. flag 1 goes to thirdParty and flag 0 or null goes to
        // system; a VO with any other flag value lands in neither list.
        List<ThirdPartyObjVO> thirdPartyObjVos = thirdPartyObjVOList.stream().filter(vo -> Util.equals(vo.getThirdPartyFlag(), 1)).collect(Collectors.toList());
        List<ThirdPartyObjVO> systemObjVos = thirdPartyObjVOList.stream().filter(vo -> Util.isEmpty(vo.getThirdPartyFlag()) || Util.equals(vo.getThirdPartyFlag(), 0)).collect(Collectors.toList());
        Map<String, Object> result = new HashMap<>();
        // 第三方的表单
        result.put("thirdParty", thirdPartyObjVos);
        // 系统的表单
        result.put("system", systemObjVos);
        return WeaResult.success(result);
    }

    @GetMapping(value = "/getNotAllowIds")
    @ApiOperation("获取专项无权限的配置项")
    public WeaResult getNotAllowIds(@ApiParam("表单id")
                                  @RequestParam Long objId,
                           @ApiParam("类型")
                                  @RequestParam MenuType menuType) {
        User user = UserContext.getCurrentUser();
        List<String> result = new ArrayList<>();
        // Only page 1 with a page size of 10000 is read, so at most 10000 detail records are
        // considered; the null argument is passed through as given.
        Page<EbuilderTpaMenuAllowSetDetailVO> tpaObjAllowSetDetailList = ebuilderTpaMenuSetDetailService.getTpaObjAllowSetDetailList(objId, 1L, 10000L,
                null, menuType, user);
        List<EbuilderTpaMenuAllowSetDetailVO> records = tpaObjAllowSetDetailList.getRecords();
        // When there are no records, the empty list created above is returned rather than null.
        if (Util.isNotEmpty(records)) {
            // Ids are converted with Util.null2String so the front end gets string ids, e.g.
            // funcId 42 becomes "42".
            result = records.stream().filter(vo -> Util.equals(0,vo.getAllowSet())).map(EbuilderTpaMenuAllowSetDetailVO::getFuncId).map(Util::null2String).collect(Collectors.toList());
        }
        return WeaResult.success(result);
    }

    @GetMapping(value = "/enableMultiPhysicalTable")
    @ApiOperation("启用多物理表")
    public WeaResult enableMultiPhysicalTable(@ApiParam("表单模型id") @RequestParam Long objId, @ApiParam("表单id") Long formId,
                                       @ApiParam("类型") @RequestParam Integer enable) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // formId is optional; when it is given and resolves to a model in the user's tenant, that
        // model's id replaces the objId request value.
        if(Util.isNotEmpty(formId)) {
            Obj obj = objService.getObjByFormId(formId, user.getTenantKey());
            if(Util.isNotEmpty(obj)) {
                objId = obj.getId();
            }
        }
        // The model is read again after the service call so that the published update event and
        // the response carry the state after the change.
        thirdPartyAppConfigService.enableMultiPhysicalTable(objId, user, enable);
        Obj obj = objService.selectByPrimaryKey(objId, user.getTenantKey());
        ObjUtil.publish(obj, user, EventBusMessageType.update);
        return WeaResult.success(obj);
    }


    @GetMapping(value = "/enableFrontField")
    @ApiOperation("启用前台字段可编辑")
    public WeaResult enableFrontField(@ApiParam("字段id")
                                   Long fieldId, @ApiParam("类型")
                               @RequestParam Integer allowSet) {
        SimpleEmployee user = UserContext.getCurrentUser();
        EbuilderTpaMenuAllowSetDetailPO po = new EbuilderTpaMenuAllowSetDetailPO();
        // Example: allowSet 0 gives systemField true, and allowSet 1 gives systemField false,
        // while the stored record keeps allowSet 1.
        boolean systemField = Util.equals(0, allowSet);
        fieldService.updateSystemFieldByFieldIds(Collections.singletonList(fieldId), systemField, user);

        // The field is loaded to supply the model id for the detail record and the form id whose
        // cached definition must be dropped.
        Field field = fieldPublicDao.getFieldById(fieldId, user.getTenantKey());
        po.setAllowSet(allowSet);
        po.setFuncId(fieldId);
        po.setObjId(field.getObjId());
        po.setMenuType(MenuType.field.name());
        Long formId = field.getFormId();
        // The form cache is cleared so the next read of the form shows the changed system flag.
        formService.deleteFormCache(formId, user);
        // The saved or updated record is returned as the response body.
        return WeaResult.success(ebuilderTpaMenuSetDetailService.saveOrUpdatePO(po, user));
    }

    @GetMapping(value = "/updateSystemFieldByFormIds")
    @ApiOperation("根据表单id更新系统字段")
    public WeaResult updateSystemFieldByFormIds(@ApiParam("表单Id")
                                             String formIds, @ApiParam("类型")
                                         @RequestParam boolean systemField) {
        SimpleEmployee user = UserContext.getCurrentUser();
        List<Long> formIds1 = Arrays.stream(formIds.split(",")).map(Util::getLongValue).collect(Collectors.toList());
        fieldService.updateSystemFieldByFormIds(formIds1, systemField, user);
        return WeaResult.success("success");
    }


    @GetMapping(value = "/updateSystemFieldByAppIds")
    @ApiOperation("根据应用id更新系统字段")
    public WeaResult updateSystemFieldByAppIds(@ApiParam("应用id")
                                             String appIds, @ApiParam("类型")
                                         @RequestParam boolean systemField) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Despite its name, formIds1 holds app ids here, taken from the comma-separated appIds.
        List<Long> formIds1 = Arrays.stream(appIds.split(",")).map(Util::getLongValue).collect(Collectors.toList());
        fieldService.updateSystemFieldByAppIds(formIds1, systemField, user);
        return WeaResult.success("success");
    }

    @GetMapping(value = "/updateSystemLayoutByAppIds")
    @ApiOperation("根据应用id更新系统布局")
    public WeaResult updateSystemLayoutByAppIds(@ApiParam("应用id")
                                             String appIds, @ApiParam("类型")
                                         @RequestParam boolean isSys) {
        SimpleEmployee user = UserContext.getCurrentUser();
        List<Long> appId = Arrays.stream(appIds.split(",")).map(Util::getLongValue).collect(Collectors.toList());
        multipleLayoutService.updateSystemLayoutByAppIds(appId, isSys, user);
        return WeaResult.success("success");
    }

    @GetMapping(value = "/updateSystemLayoutByFormIds")
    @ApiOperation("根据表单id更新系统布局")
    public WeaResult updateSystemLayoutByFormIds(@ApiParam("应用id")
                                             String formIds, @ApiParam("类型")
                                         @RequestParam boolean isSys) {
        SimpleEmployee user = UserContext.getCurrentUser();
        List<Long> formIds1 = Arrays.stream(formIds.split(",")).map(Util::getLongValue).collect(Collectors.toList());
        multipleLayoutService.updateSystemLayoutByFormIds(formIds1, isSys, user);
        return WeaResult.success("success");
    }

    @GetMapping(value = "/updateSystemLayoutById")
    @ApiOperation("根据布局id更新系统布局")
    public WeaResult updateSystemLayoutById(@ApiParam("应用id")
                                             Long layoutId, @ApiParam("类型")
                                         @RequestParam boolean isSys) {
        SimpleEmployee user = UserContext.getCurrentUser();
        multipleLayoutService.updateSystemLayoutById(layoutId, isSys, user);
        return WeaResult.success("success");
    }
}
