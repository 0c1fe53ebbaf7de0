/*
 * Exposes HTTP endpoints for the import/export settings of a form object as reached through the
 * third-party path. Each handler resolves the current employee, hands the request to ImpExpService
 * or TemplateFieldService, and wraps the outcome in WeaResult.success. The setting calls pass the
 * constant 1 as their last argument, and saveCustomExpStyle sets the third-party flag to 1 before
 * saving. Template-field calls fix the data type to DataType.system. No handler catches
 * exceptions, so failures thrown before or inside a service call propagate to the caller, and the
 * controller keeps no state beyond its two injected services.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.impExp;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.base.dao.obj.po.TemplateFieldPO;
import com.zalmevel.ebuilder.form.base.entity.impExp.ExportDataFileFieldDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpSettingInfo;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpTemplateFieldVO;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpService;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.SaveOrUpdateTemplateFieldDTO;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.TemplateFieldService;
import com.zalmevel.ebuilder.form.base.utils.FileUtils;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Both base paths map to the same handlers; no handler binds the {appId} segment, and
 * getTpaObjAllowList reads appId from a query parameter instead.
 */
@RestController
@RequestMapping({"/api/ebuilder/form/fs/impExp", "/api/ebuilder{appId}/form/fs/impExp"})
@ThirdPartyAppPermission(menuType = MenuType.impexp)
public class TpaImpExpController {

    @Autowired
    private ImpExpService impExpService;

    @Autowired
    private TemplateFieldService templateFieldService;

    @GetMapping("/getImpExpSetting/{objId}")
    public WeaResult getImpExpSetting(@PathVariable Long objId) {
        // getSettingInfo receives the object id, the caller and the same constant 1 the other
        // setting calls here pass; its result is returned unchanged.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(impExpService.getSettingInfo(objId, user, 1));
    }

    @PostMapping("/saveCustomExpStyle")
    public WeaResult saveCustomExpStyle(@RequestBody ImpExpSettingInfo impExpSettingInfo) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The flag is forced to 1 on the incoming body before saving, so any value the client sent
        // in that field is overwritten.
        impExpSettingInfo.setThirdPartyFlag(1);
        return WeaResult.success(impExpService.saveCustomExpStyle(impExpSettingInfo, user));
    }

    @PostMapping("/saveExpFilename")
    public WeaResult saveExpFilename(@RequestBody ImpExpSettingInfo impExpSettingInfo) {
        // A null body, a null name and the empty string are all rejected with code 155554 before
        // any service call; a name made only of spaces passes here and is left to the file-name
        // check below.
        if (impExpSettingInfo == null || impExpSettingInfo.getExpFilename() == null || "".equals(impExpSettingInfo.getExpFilename())) {
            throw new AppException("自定义文件名不能为空!", 155554L);
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        Long objId = impExpSettingInfo.getObjId();
        String expFilename = impExpSettingInfo.getExpFilename();
        // Validity is decided by FileUtils.isValidFileName; a rejected name raises code 155731 and
        // nothing is saved.
        boolean isVlName = FileUtils.isValidFileName(expFilename);
        if (!isVlName) {
            throw new AppException("保存失败，文件名含有特殊字符！", 155731L);
        }
        // Only objId and the name are passed on; the other fields of the body are not used by this
        // handler.
        impExpService.saveExpFilename(objId, expFilename, user, 1);
        return WeaResult.success("success");
    }

    @GetMapping("/saveExpFilenameEnable")
    public WeaResult saveExpFilenameEnable(@RequestParam("objId") Long objId, @RequestParam("expFilenameEnable") boolean expFilenameEnable) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Stores the toggle for objId with the same constant 1; the reply carries only the string
        // "success", not the stored state.
        impExpService.saveExpFilenameEnable(objId, expFilenameEnable, user, 1);
        return WeaResult.success("success");
    }

    @GetMapping("/restoreDefault")
    public WeaResult restoreDefault(@RequestParam("objId") Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Unlike the filename setters, this returns what the service gives back, so the client
        // receives the reset settings in the same call.
        return WeaResult.success(impExpService.restoreDefault(objId, user, 1));
    }

    @PostMapping("/enableImpTemplate")
    public WeaResult enableImpTemplate(@RequestParam("objId") Long objId, @RequestParam("enableImpTemplate") Integer enableImpTemplate) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The Integer is passed as received, without the extra constant the setting calls add, and
        // the reply does not echo the stored value.
        templateFieldService.enableImpTemplate(objId, enableImpTemplate, user);
        return WeaResult.success("success");
    }

    @GetMapping("/getImpTemplateField")
    @Deprecated
    public WeaResult getImpTemplateField(@RequestParam("objId") Long objId, @RequestParam("dataOperateType") DataOperateType dataOperateType) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Loads the system-level fields for the chosen operation as flat PO rows, then
        // templateFieldToVO regroups them into the VO shape the client edits.
        List<TemplateFieldPO> impTemplateField = templateFieldService.getImpTemplateField(objId, DataType.system, dataOperateType, user);
        List<ImpTemplateFieldVO> impTemplateFieldVOS = templateFieldService.templateFieldToVO(impTemplateField);
        return WeaResult.success(impTemplateFieldVOS);
    }

    @PostMapping("/saveOrUpdateTemplateField")
    @Deprecated
    public WeaResult saveOrUpdateTemplateField(@RequestBody SaveOrUpdateTemplateFieldDTO dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // A template list that Util.isEmpty reports as empty is rejected with
        // IllegalArgumentException before any write.
        if (Util.isEmpty(dto.getTemplateFields())) {
            throw new IllegalArgumentException("templateFields is null");
        }
        List<TemplateFieldPO> records = new ArrayList<>();
        // Each VO carries its rows in getFieldList; they are flattened into one list so the
        // service saves them in a single call, and a VO whose list is null makes addAll throw
        // NullPointerException.
        for (ImpTemplateFieldVO templateField : dto.getTemplateFields()) {
            records.addAll(templateField.getFieldList());
        }
        // The saved rows are converted back to VOs so the reply has the same shape as the request.
        List<TemplateFieldPO> impTemplateField = templateFieldService.saveOrUpdateTemplateField(records, DataType.system, dto.getDataOperateType(), user);
        List<ImpTemplateFieldVO> impTemplateFieldVOS = templateFieldService.templateFieldToVO(impTemplateField);
        return WeaResult.success(impTemplateFieldVOS);
    }

    @GetMapping("/v2/getImpTemplateField")
    public WeaResult<SaveOrUpdateTemplateFieldDTO> getImpTemplateFieldV2(@RequestParam("objId") Long objId, @RequestParam("dataOperateType") DataOperateType dataOperateType) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Unlike the personalization controller, this call adds TPSearchDto.thirdPartyConfig and
        // false, and returns the DTO as built by the service.
        SaveOrUpdateTemplateFieldDTO dto = templateFieldService.getImpTemplateFieldV2(objId, DataType.system, dataOperateType, user, TPSearchDto.thirdPartyConfig, false);
        return WeaResult.success(dto);
    }

    @PostMapping("/v2/saveOrUpdateTemplateField")
    public WeaResult<SaveOrUpdateTemplateFieldDTO> saveOrUpdateTemplateFieldV2(@RequestBody SaveOrUpdateTemplateFieldDTO dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        if (Util.isEmpty(dto.getTemplateFields())) {
            throw new IllegalArgumentException("templateFields is null");
        }
        // The request variable is replaced by the service result, so the client gets the saved DTO
        // rather than what it posted.
        dto = templateFieldService.saveOrUpdateTemplateFieldV2(dto, DataType.system, user);
        return WeaResult.success(dto);
    }


    @GetMapping("/getTpaObjAllowList")
    @ApiOperation(value = "获取专项表单设置列表")
    public WeaResult<Page<EbuilderTpaMenuSetVO>> getTpaObjAllowList(@ApiParam("应用id") @RequestParam Long appId,
        @ApiParam("当前页") @RequestParam Long pageNo,
        @ApiParam("页大小") @RequestParam Long pageSize,
        @ApiParam("搜索关键字") @RequestParam(required = false) String searchName) {
        SimpleEmployee user = UserContext.getCurrentUser();

        // Paging values are passed through without checks; searchName is optional and arrives as
        // null when absent.
        return WeaResult.success(impExpService.getTpaObjAllowList(appId, pageNo, pageSize, searchName, 1, user));
    }

    /**
     * 是否允许引入CSV
     */
    @GetMapping("/enableImportCsv")
    public WeaResult enableImportCsv(@RequestParam("objId") Long objId,
                                     @RequestParam("enable") Boolean enable) {
        // This handler and the next take the employee from UserUtils.getCurrentEmp rather than
        // UserContext.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        templateFieldService.enableImportCsv(objId, enable, user);
        return WeaResult.success("success");
    }

    /**
     * 是否允许导出csv快照
     */
    @GetMapping("/enableExportDataFile")
    public WeaResult enableExportDataFile(@RequestParam("objId") Long objId,
                                          @RequestParam("enable") Boolean enable) {
        SimpleEmployee user = UserUtils.getCurrentEmp();
        templateFieldService.enableExportDataFile(objId, enable, user);
        return WeaResult.success("success");
    }

    /**
     * 修改数据快照配置
     */
    @RequestMapping("/saveOrUpdateExportDataFileFields")
    public WeaResult<Boolean> saveOrUpdateExportDataFileFields(@RequestBody ExportDataFileFieldDto dto) {
        // No user is resolved here; the DTO alone is handed to the service and its Boolean result
        // is returned. The mapping has no method restriction.
        return WeaResult.success(templateFieldService.saveOrUpdateExportDataFileField(dto));
    }

    /**
     * 获取数据快照字段配置
     */
    @RequestMapping("/getExportDataFileFields")
    public WeaResult<ExportDataFileFieldDto> getExportDataFileFields(@RequestBody ExportDataFileFieldDto dto) {
        // The query arrives as a JSON request body even though this handler only reads
        // configuration.
        return WeaResult.success(templateFieldService.getExportDataFileFields(dto));
    }
}
