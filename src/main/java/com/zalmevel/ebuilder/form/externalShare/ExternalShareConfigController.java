/*
 * Serves the configuration side of external sharing for a form object: reading and saving its base
 * collaboration settings, listing its system form-level shares, and reading, updating or checking
 * a single share. Each handler takes request parameters, gets the current employee where it needs
 * one, delegates to ExternalShareService or the base config service, and wraps the outcome in
 * WeaResult.success. Share lists go through handleMulName to become view objects, and a single
 * share passes through ExternalShareUtil before it is returned. The controller holds no state
 * beyond its injected services.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cas.client.properties.WeaverCasProperties;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShareType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;
import com.zalmevel.ebuilder.form.core.service.external.ExternalColBaseConfigService;
import com.zalmevel.ebuilder.form.externalShare.dto.CheckExternalShareRightDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.EbExternalShareVO;
import com.zalmevel.ebuilder.form.externalShare.dto.GetExternalColConfigVO;
import com.zalmevel.ebuilder.form.externalShare.dto.SaveOrUpdateExternalColConfigDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.UpdateExternalShareDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.UpdateWechatShareDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint here sits under this base path, and the class-level WeaPermission sets
 * publicPermission to true; no method adds its own permission annotation.
 */
@RequestMapping("/api/bs/ebuilder/form/externalShare")
@RestController
@WeaPermission(publicPermission = true)
public class ExternalShareConfigController {


    @Autowired
    private ExternalColBaseConfigService externalColBaseConfigService;

    @Autowired
    private ExternalShareService externalShareService;

    /**
     * Supplies hiddenExternalShare, applied to a share before getExternalShare returns it, and
     * checkDataEditRight, which decides what getButtonActions returns.
     */
    @Autowired
    private ExternalShareUtil externalShareUtil;

    /**
     * Read only for the CAS server prefix that getExternalShare returns as passportUrl.
     */
    @Autowired
    private WeaverCasProperties weaverCasProperties;

    @Autowired
    private ObjService objService;

    /**
     * Builds one response from two separate reads for the same objId: the object's base
     * collaboration config and its system form-level shares; isEbridgeOpened is passed only to the
     * share query.
     */
    @ApiOperation(value = "获取外部协作的相关配置", notes = "获取外部协作的相关配置")
    @GetMapping("/getExternalColConfig")
    public WeaResult<GetExternalColConfigVO> getExternalColConfig(@RequestParam @NotNull Long objId, @RequestParam @NotNull Integer isEbridgeOpened) {
        // The current employee comes from UserUtils here and in saveOrUpdateExternalColConfig,
        // while the other endpoints read UserContext.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        ExternalColBaseConfigPO config = externalColBaseConfigService.getConfigByObjId(objId, user);
        List<EbExternalShare> allExternalShare = externalShareService.getSystemFormLevelAllExternalShare(objId, user,isEbridgeOpened);
        // handleMulName turns the raw entities into view objects; getAllExternalShare below
        // repeats these two calls without the base config.
        List<EbExternalShareVO> vos = externalShareService.handleMulName(allExternalShare,user);
        GetExternalColConfigVO result = new GetExternalColConfigVO();
        result.setExternalColBaseConfig(config);
        result.setExternalShareList(vos);
        return WeaResult.success(result);
    }

    @ApiOperation(value = "更新外部分享配置", notes = "更新外部分享配置")
    @PostMapping("/saveOrUpdateExternalColConfig")
    public WeaResult<SaveOrUpdateExternalColConfigDTO> saveOrUpdateExternalColConfig(@RequestBody SaveOrUpdateExternalColConfigDTO dto) {
        SimpleEmployee user = UserUtils.getCurrentEmp();
        externalShareService.saveOrUpdateExternalColConfig(dto, user);
        // The response echoes the request DTO as it arrived; nothing the service produces is
        // returned.
        return WeaResult.success(dto);
    }

    @ApiOperation(value = "获取所有外部分享配置", notes = "获取所有外部分享配置")
    @GetMapping("/getAllExternalShare")
    public WeaResult<?> getAllExternalShare(@RequestParam @NotNull Long objId,@RequestParam @NotNull Integer isEbridgeOpened) {
        SimpleEmployee user = UserContext.getCurrentUser();
        List<EbExternalShare> allExternalShare = externalShareService.getSystemFormLevelAllExternalShare(objId,user,isEbridgeOpened);
        List<EbExternalShareVO> vos = externalShareService.handleMulName(allExternalShare,user);
        return WeaResult.success(vos);
    }

    @ApiOperation(value = "获取外部分享配置", notes = "获取外部分享配置")
    @GetMapping("/getExternalShare")
    public WeaResult<?> getExternalShare(@RequestParam @NotNull Long id, @RequestParam @NotNull String tenantKey, Long dataIndex) {
        // dataIndex is optional and is null when the request omits it; the user is read after the
        // lookup and is used only for the data name and data info.
        EbExternalShare externalShare = externalShareService.getExternalShare(id, tenantKey,dataIndex,null);
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> result = new HashMap<>();
        // A missing share yields a success response with an empty map, not an error, so callers
        // must check for the info key.
        if(Util.isEmpty(externalShare)){
            return WeaResult.success(result);
        }

        // noPassword is set only for a PRIVATE share whose password is empty; for any other case
        // the key is absent rather than false.
        if(Util.equals(EbExternalShareType.PRIVATE.getCode(),externalShare.getShareType())
                && Util.isEmpty(externalShare.getPrivatePassword())){
            result.put("noPassword",true);
        }

        // objId is copied and objName looked up before hiddenExternalShare runs; the entity after
        // that call is what goes out as info, and its data id still feeds dataName and
        // getDataInfo.
        Long objId = externalShare.getObjId();
        String objName = objService.getObjName(externalShare.getObjId(), externalShare.getTenantKey());
        externalShareUtil.hiddenExternalShare(externalShare);

        result.put("info",externalShare);
        result.put("passportUrl",weaverCasProperties.getCasServerPrefix());
        result.put("objName",objName);
        result.put("dataName",externalShareService.getDataName(objId,externalShare.getDataId(),user));
        // putAll runs last, so a key from getDataInfo named info, passportUrl, objName, dataName
        // or noPassword replaces the entry set above.
        result.putAll(externalShareService.getDataInfo(externalShare.getDataId(),user));

        return WeaResult.success(result);
    }

    @ApiOperation(value = "更新外部分享配置", notes = "更新外部分享配置")
    @PostMapping("/updateExternalShare")
    public WeaResult<?> updateExternalShare(@RequestBody @Valid UpdateExternalShareDTO params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        externalShareService.updateExternalShare(params,user);
        return WeaResult.success(params);
    }

    @ApiOperation(value = "更新微信分享配置", notes = "更新微信分享配置")
    @PostMapping("/updateWechatConfig")
    public WeaResult<?> updateWechatConfig(@RequestBody @Valid UpdateWechatShareDTO params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Only id, title, description and icon are taken from the DTO, and whatever
        // updateWechatConfig returns becomes the response body.
        return WeaResult.success(externalShareService.updateWechatConfig(params.getId(), params.getWechatTitle(),
                params.getWechatDescribe(), params.getWechatIcon(), user));
    }

    @ApiOperation(value = "检查是否有查看数据权限", notes = "检查是否有查看数据权限")
    @PostMapping("/checkExternalShareRight")
    public WeaResult<?> checkExternalShareRight(@RequestBody @Valid CheckExternalShareRightDTO params) {
        // No user is read here; the validated DTO alone goes to the service, and its answer is
        // wrapped unchanged.
        return WeaResult.success(externalShareService.checkExternalShareRight(params));
    }

    @GetMapping(value = "/externalShare/getButtonActions")
    public WeaResult getButtonActions(Long externalShareId, Long externalId) {
        Map<String, Object> resultMap = new HashMap<>();
        // A missing externalShareId is rejected before any lookup.
        if (externalShareId == null) {
            throw new AppException("参数错误！");
        }
        // This uses the two-argument getExternalShare with a null second argument, and a null
        // result raises AppException instead of an empty response.
        EbExternalShare externalShare = externalShareService.getExternalShare(externalShareId, null);

        if(externalShare == null){
            throw new AppException("外部分发不存在！");
        }

        boolean haveDataEditRight = externalShareUtil.checkDataEditRight(externalShare);

        // With edit right the map holds objId as a string plus the object's button actions;
        // without it the call still succeeds with an empty map, so the caller sees no actions
        // rather than an error.
        if(haveDataEditRight){
            resultMap.put("objId", Util.null2String(externalShare.getObjId()));
            List<ButtonAction> actions = externalShareService.getButtonActionByObjId(externalShare.getObjId(), externalShare.getTenantKey());
            resultMap.put("actions", actions);
            return WeaResult.success(resultMap);
        }

        return WeaResult.success(resultMap);
    }


}
