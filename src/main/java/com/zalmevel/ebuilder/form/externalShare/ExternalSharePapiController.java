/*
 * Serves the HTTP endpoints for opening an externally shared form record, under two path prefixes.
 * One endpoint checks whether the visitor may view the data. One returns the share's settings
 * together with object and data details. One lists button actions when the share allows editing.
 * Each handler hands the lookup to ExternalShareService and ExternalShareUtil and wraps the answer
 * in WeaResult.success. getButtonActions throws AppException when the id or the share is missing.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cas.client.properties.WeaverCasProperties;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShareType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.externalShare.dto.CheckExternalShareRightDTO;
import com.zalmevel.ebuilder.form.externalShare.dto.EbExternalShareVO;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import io.swagger.annotations.ApiOperation;

import java.util.Collections;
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
 * 外部分享
 *
 */
@RequestMapping({"/papi/ebuilder/form/externalShare", "/papi/ebuilder{appId}/form/externalShare"})
@RestController
public class ExternalSharePapiController {

    @Autowired
    private FileUploadService fileUploadService;
    @Autowired
    private ExternalShareService externalShareService;
    @Autowired
    private ExternalShareUtil externalShareUtil;
    @Autowired
    private WeaverCasProperties weaverCasProperties;
    @Autowired
    private ObjService objService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    private PhysicalTableDataService physicalTableDataService;
    @Autowired
    private DataService dataService;

    // Passes the validated DTO to the service unchanged and returns the service's map as the
    // response data.
    @ApiOperation(value="检查是否有查看数据权限",notes = "检查是否有查看数据权限")
    @PostMapping("/checkExternalShareRight")
    public WeaResult<?> checkExternalShareRight(@RequestBody @Valid CheckExternalShareRightDTO params){
        return WeaResult.success(externalShareService.checkExternalShareRight(params));
    }

    @ApiOperation(value="获取外部分享配置", notes = "获取外部分享配置")
    @GetMapping("/getExternalShare")
    public WeaResult<?> getExternalShare(@RequestParam @NotNull Long id,
                                         @RequestParam @NotNull String tenantKey,
                                         Long dataIndex){
        // dataIndex is an optional query parameter, so it may be null. The dataId argument is
        // always passed as null here.
        EbExternalShare externalShare = externalShareService.getExternalShare(id, tenantKey, dataIndex, null);
        Map<String,Object> result = new HashMap<>();
        // When no share is found, the response is still a success, but with an empty map and no
        // "info" key.
        if(Util.isEmpty(externalShare)){
            return WeaResult.success(result);
        }
        // Name and data lookups below run as the share's creator, built from the request tenant,
        // not as the visitor.
        SimpleEmployee user = externalShareUtil.constructUser(tenantKey, externalShare.getCreator());
        // Worked cases: a PRIVATE share with an empty password sets noPassword and still includes
        // the data. A PRIVATE share with a password omits the data. Any other share type gets
        // neither flag, and the data is included.
        boolean privateShare = Util.equals(EbExternalShareType.PRIVATE.getCode(), externalShare.getShareType());
        if(privateShare && Util.isEmpty(externalShare.getPrivatePassword())){
            result.put("noPassword", true);
        }
        boolean passwordProtected = privateShare && !Util.isEmpty(externalShare.getPrivatePassword());
        Long objId = externalShare.getObjId();
        // The object is loaded with the share's own tenantKey rather than the tenantKey from the
        // request.
        Obj obj = objService.selectByPrimaryKey(externalShare.getObjId(),externalShare.getTenantKey());
        // The password checks above read privatePassword before this call. The same instance is
        // then turned into the returned info.
        externalShareUtil.hiddenExternalShare(externalShare);
        // handleMulName takes a list, so the single share is wrapped and the one resulting VO is
        // read back at index 0.
        List<EbExternalShareVO> ebExternalShareVOS = externalShareService.handleMulName(Collections.singletonList(externalShare), user);
        result.put("info", ebExternalShareVOS.get(0));
        result.put("passportUrl", weaverCasProperties.getCasServerPrefix());
        result.put("objName", obj.getObjName());
        result.put("appId",obj.getAppId());
        // Data fields are merged last, so any key that getDataInfo shares with the entries above
        // replaces them.
        if(!passwordProtected){
            result.put("dataName", externalShareService.getDataName(objId, externalShare.getDataId(), user));
            result.putAll(externalShareService.getDataInfo(externalShare.getDataId(), user));
        }
        return WeaResult.success(result);
    }

    @GetMapping("/getButtonActions")
    public WeaResult getButtonActions(Long externalShareId,Long externalId){
        Map<String, Object> resultMap = new HashMap<>();
        // The id is checked by hand because this method carries no validation annotations.
        if (externalShareId==null) {
            throw new AppException("参数错误！");
        }
        EbExternalShare externalShare = externalShareService.getExternalShare(externalShareId, null);
        if (externalShare == null) {
            throw new AppException("外部分发不存在！");
        }
        // Without edit rights, the caller gets a success with an empty map instead of an error.
        boolean haveDataEditRight = externalShareUtil.checkDataEditRight(externalShare);
        if(haveDataEditRight){
            resultMap.put("objId", Util.null2String(externalShare.getObjId()));
            List<ButtonAction> actions = externalShareService.getButtonActionByObjId(externalShare.getObjId(),externalShare.getTenantKey());
            resultMap.put("actions",actions);
            return WeaResult.success(resultMap);
        }
        return WeaResult.success(resultMap);
    }
}
