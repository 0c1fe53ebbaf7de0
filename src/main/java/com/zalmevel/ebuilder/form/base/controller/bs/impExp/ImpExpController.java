/*
 * Serves the import/export settings of a form object, keyed by objId: export style and file name,
 * import template fields, CSV import and data-file export switches, import options, export field
 * formats and advice bean names. Most handlers read the current user from UserContext or
 * UserUtils, hand the call to ImpExpService or TemplateFieldService, and wrap the result in
 * WeaResult.success. The deprecated template endpoints work with flat lists of TemplateFieldPO,
 * while the "/v2" pair send and receive one SaveOrUpdateTemplateFieldDTO. Import options are
 * always read, saved or restored as an add and update pair.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.impExp;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.TemplateFieldPO;
import com.zalmevel.ebuilder.form.base.entity.impExp.ExportDataFileFieldDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ExportFolderAndZipDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpSettingInfo;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpTemplateFieldVO;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImportOptionSetDto;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpService;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.ImpExpServiceImpl;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.SaveOrUpdateTemplateFieldDTO;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.TemplateFieldService;
import com.zalmevel.ebuilder.form.base.utils.FileUtils;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;
import com.zalmevel.ebuilder.form.entity.view.list.batch.ExportSettingFieldFormat;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/impExp")
public class ImpExpController {

    /**
     * Handles setting info, export file name, import options, export field format and the custom
     * advice bean names.
     */
    @Autowired
    private ImpExpService impExpService;

    /**
     * Handles import template fields, the CSV, data-file and custom-template switches, and the
     * export data-file field lists.
     */
    @Autowired
    private TemplateFieldService templateFieldService;

    /**
     * Used only by the deprecated getImpTemplateField, to find which template fields are front
     * fields so they can be dropped.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Returns the stored import/export settings of objId as the current user sees them.
     */
    @GetMapping("/getImpExpSetting/{objId}")
    public WeaResult getImpExpSetting(@PathVariable Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(impExpService.getSettingInfo(objId, user));
    }

    @PostMapping("/saveCustomExpStyle")
    public WeaResult saveCustomExpStyle(@RequestBody ImpExpSettingInfo impExpSettingInfo) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(impExpService.saveCustomExpStyle(impExpSettingInfo, user));
    }

    @PostMapping("/saveExpFilename")
    public WeaResult saveExpFilename(@RequestBody @Valid ImpExpSettingInfo impExpSettingInfo) {
        // Rejects a null body, a null file name or an empty one with code 155554 before the user
        // is read; a name of only spaces passes this check and goes on to isValidFileName.
        if (impExpSettingInfo == null || impExpSettingInfo.getExpFilename() == null ||  "".equals(impExpSettingInfo.getExpFilename())) {
            throw new AppException("自定义文件名不能为空!", 155554L);
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        Long objId = impExpSettingInfo.getObjId();
        String expFilename = impExpSettingInfo.getExpFilename();
        //校验文件名称是否有特殊字符
        boolean isVlName = FileUtils.isValidFileName(expFilename);
        // If FileUtils finds the name invalid, the request fails with code 155731 and nothing is
        // saved.
        if (!isVlName) {
            throw new AppException("保存失败，文件名含有特殊字符！", 155731L);
        }
        // The service's return value is not used; the response is always the literal "success".
        impExpService.saveExpFilename(objId, expFilename, user);
        return WeaResult.success("success");
    }

    /**
     * A GET that changes state: it stores whether the custom export file name is switched on for
     * objId.
     */
    @GetMapping("/saveExpFilenameEnable")
    public WeaResult saveExpFilenameEnable(@RequestParam("objId") Long objId, @RequestParam("expFilenameEnable") boolean expFilenameEnable) {
        SimpleEmployee user = UserContext.getCurrentUser();
        impExpService.saveExpFilenameEnable(objId, expFilenameEnable, user);
        return WeaResult.success("success");
    }

    @GetMapping("/getTpaObjAllowList")
    @ApiOperation("获取专项表单设置列表")
    public WeaResult<Page<EbuilderTpaMenuSetVO>> getTpaObjAllowList(@ApiParam("应用id") @RequestParam Long appId,
                                                                            @ApiParam("当前页") @RequestParam Long pageNo,
                                                                            @ApiParam("页大小") @RequestParam Long pageSize,
                                                                            @ApiParam("搜索关键字") @RequestParam(required = false) String searchName){
        SimpleEmployee user = UserContext.getCurrentUser();
        // searchName is optional and may reach the service as null; the fifth argument is fixed at
        // 0 for this endpoint.
        return WeaResult.success(impExpService.getTpaObjAllowList(appId, pageNo, pageSize, searchName, 0, user));
    }

    @PostMapping("/enableImpTemplate")
    public WeaResult enableImpTemplate(@RequestParam("objId") Long objId, @RequestParam("enableImpTemplate") Integer enableImpTemplate) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The Integer flag reaches the service unchanged, with no range check here.
        templateFieldService.enableImpTemplate(objId, enableImpTemplate, user);
        return WeaResult.success("success");
    }

    @GetMapping("/getImpTemplateField")
    @Deprecated
    public WeaResult getImpTemplateField(@RequestParam("objId") Long objId, @RequestParam("dataOperateType") DataOperateType dataOperateType) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Loads the system-data template fields for the given add or update operation.
        List<TemplateFieldPO> impTemplateFieldPO = templateFieldService.getImpTemplateField(objId, DataType.system, dataOperateType, user);
        // Collects the field ids so that one DAO call can test all of them.
        List<Long> fieldIds = impTemplateFieldPO.stream().map(TemplateFieldPO::getFieldId).collect(Collectors.toList());
        List<Long> frontFieldIds = fieldPublicDao.getFrontFieldIds(fieldIds, user);
        // Drops every record whose field id the DAO returned; for example, ids 1, 2 and 3 with
        // front ids [2] leave the fields 1 and 3.
        impTemplateFieldPO = impTemplateFieldPO.stream().filter(po -> !frontFieldIds.contains(po.getFieldId())).collect(Collectors.toList());
        // Groups the remaining records into view objects for the client.
        List<ImpTemplateFieldVO> impTemplateFieldVOS = templateFieldService.templateFieldToVO(impTemplateFieldPO);
        return WeaResult.success(impTemplateFieldVOS);
    }

    @PostMapping("/saveOrUpdateTemplateField")
    @Deprecated
    public WeaResult saveOrUpdateTemplateField(@RequestBody SaveOrUpdateTemplateFieldDTO dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // An empty templateFields list is rejected with IllegalArgumentException before any work
        // is done.
        if (Util.isEmpty(dto.getTemplateFields())) {
            throw new IllegalArgumentException("templateFields is null");
        }
        List<TemplateFieldPO> records = new ArrayList<>();
        // Flattens each view object's fieldList into one list; two objects with 3 and 2 fields
        // give 5 records, and their grouping is lost.
        for (ImpTemplateFieldVO templateField : dto.getTemplateFields()) {
            records.addAll(templateField.getFieldList());
        }
        List<TemplateFieldPO> impTemplateFieldPO = templateFieldService.saveOrUpdateTemplateField(records, DataType.system, dto.getDataOperateType(), user);
        // The saved records come back flat and are grouped into view objects again for the
        // response.
        List<ImpTemplateFieldVO> impTemplateFieldVOS = templateFieldService.templateFieldToVO(impTemplateFieldPO);
        return WeaResult.success(impTemplateFieldVOS);
    }

    @GetMapping("/v2/getImpTemplateField")
    public WeaResult<SaveOrUpdateTemplateFieldDTO> getImpTemplateFieldV2(@RequestParam("objId") Long objId, @RequestParam("dataOperateType") DataOperateType dataOperateType) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Passes TPSearchDto.systemConfig and false as fixed arguments, so this endpoint always
        // reads the system configuration.
        SaveOrUpdateTemplateFieldDTO dto = templateFieldService.getImpTemplateFieldV2(objId, DataType.system, dataOperateType, user, TPSearchDto.systemConfig,false);
        return WeaResult.success(dto);
    }

    @PostMapping("/v2/saveOrUpdateTemplateField")
    public WeaResult<SaveOrUpdateTemplateFieldDTO> saveOrUpdateTemplateFieldV2(@RequestBody SaveOrUpdateTemplateFieldDTO dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Same empty check as the deprecated save, so an empty template list never reaches the
        // service.
        if (Util.isEmpty(dto.getTemplateFields())) {
            throw new IllegalArgumentException("templateFields is null");
        }
        // The response carries the DTO the service returns, not the one the request sent.
        dto = templateFieldService.saveOrUpdateTemplateFieldV2(dto,DataType.system,user);
        return WeaResult.success(dto);
    }

    /**
     * A GET that stores the custom field state change value for objId, passed through as given.
     */
    @GetMapping("/saveCustomFieldStateChange")
    public WeaResult saveCustomFieldStateChange(@RequestParam("objId") Long objId, @RequestParam("customFieldStateChange") Integer customFieldStateChange) {
        SimpleEmployee user = UserContext.getCurrentUser();
        impExpService.saveCustomFieldStateChange(objId, customFieldStateChange, user);
        return WeaResult.success("success");
    }

    @GetMapping("/enableImportCsv")
    public WeaResult enableImportCsv(@RequestParam("objId") Long objId,
                                     @RequestParam("enable") Boolean enable) {
        // Reads the user through UserUtils.getCurrentEmp and not UserContext, as do the other
        // switch endpoints below.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        templateFieldService.enableImportCsv(objId, enable, user);
        return WeaResult.success("success");
    }

    @GetMapping("/enableExportDataFile")
    public WeaResult enableExportDataFile(@RequestParam("objId") Long objId,
                                          @RequestParam("enable") Boolean enable) {
        SimpleEmployee user = UserUtils.getCurrentEmp();
        templateFieldService.enableExportDataFile(objId, enable, user);
        return WeaResult.success("success");
    }

    @RequestMapping("/saveOrUpdateExportDataFileFields")
    public WeaResult<Boolean> saveOrUpdateExportDataFileFields(@RequestBody ExportDataFileFieldDto dto) {
        return WeaResult.success(templateFieldService.saveOrUpdateExportDataFileField(dto));
    }

    @RequestMapping("/getExportDataFileFields")
    public WeaResult<ExportDataFileFieldDto> getExportDataFileFields(@RequestBody ExportDataFileFieldDto dto) {
        return WeaResult.success(templateFieldService.getExportDataFileFields(dto));
    }

    @RequestMapping("/setExportFolderAndZip")
    public WeaResult<Boolean> setExportFolderAndZip(@RequestBody @Valid ExportFolderAndZipDto dto) {
        return WeaResult.success(templateFieldService.setExportFolderAndZip(dto));
    }


    @RequestMapping("/getImportOptions")
    public WeaResult<ImportOptionSetDto> getImportOptions(@RequestParam Long objId) {
        // The response carries objId and the user from UserContext, while both option entities
        // take the user from UserUtils.getCurrentEmp.
        ImportOptionSetDto result = new ImportOptionSetDto();
        result.setObjId(objId);
        result.setUser(UserContext.getCurrentUser());

        // One entity per operation, both for system data, so the client gets the add and update
        // options together.
        ImportOptionEntity addOption = new ImportOptionEntity(objId, DataType.system, DataOperateType.add, UserUtils.getCurrentEmp());
        ImportOptionEntity updateOption = new ImportOptionEntity(objId, DataType.system, DataOperateType.update, UserUtils.getCurrentEmp());
        result.setAddOption(impExpService.getImportOptions(addOption));
        result.setUpdateOption(impExpService.getImportOptions(updateOption));
        return WeaResult.success(result);
    }

    @RequestMapping("/saveImportOptions")
    public WeaResult<Boolean> saveImportOptions(@RequestBody @Valid ImportOptionSetDto request) {
        // The static helper gets the whole request and DataType.system before either option is
        // saved.
        ImpExpServiceImpl.handleImportOptionParam(request, DataType.system);
        // The update option is saved even when saving the add option returns false.
        boolean add = impExpService.saveImportOptions(request.getAddOption());
        boolean update = impExpService.saveImportOptions(request.getUpdateOption());
        // True if either save reported true; add false and update true give true.
        return WeaResult.success(add || update);
    }

    @RequestMapping("/restoreImportOptions")
    public WeaResult<ImportOptionSetDto> restoreImportOptions(@RequestParam Long objId) {
        // Builds the same response shape as getImportOptions, but fills it from
        // restoreImportOptions for both operations.
        ImportOptionSetDto result = new ImportOptionSetDto();
        result.setObjId(objId);
        result.setUser(UserContext.getCurrentUser());

        ImportOptionEntity addOption = new ImportOptionEntity(objId, DataType.system, DataOperateType.add, UserUtils.getCurrentEmp());
        ImportOptionEntity updateOption = new ImportOptionEntity(objId, DataType.system, DataOperateType.update, UserUtils.getCurrentEmp());
        result.setAddOption(impExpService.restoreImportOptions(addOption));
        result.setUpdateOption(impExpService.restoreImportOptions(updateOption));
        return WeaResult.success(result);
    }

    @GetMapping("/enableAllowCustomImportTemplate")
    public WeaResult enableAllowCustomImportTemplate(@RequestParam("objId") Long objId,
                                     @RequestParam("enable") Boolean enable) {
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // Stores whether users may make their own import template for objId.
        templateFieldService.enableAllowCustomImportTemplate(objId, enable, user);
        return WeaResult.success("success");
    }

    @RequestMapping("/getExportFieldFormat")
    public WeaResult<ExportSettingFieldFormat> getExportFieldFormat(@RequestParam("objId") Long objId) {
        // Reads the export field format of objId for the current user.
        return WeaResult.success(impExpService.getExportFieldFormat(objId, UserUtils.getCurrentEmp()));
    }

    @RequestMapping("/saveExportFieldFormat")
    public WeaResult<Boolean> saveExportFieldFormat(@RequestBody ExportSettingFieldFormat exportSettingFieldFormat) {
        return WeaResult.success(impExpService.saveExportFieldFormat(exportSettingFieldFormat, UserUtils.getCurrentEmp()));
    }

    @RequestMapping("/saveCustomImportAdvice")
    public WeaResult<Boolean> saveCustomImportAdvice(@RequestParam("objId") Long objId,
                                                     @RequestParam("adviceBeanName") String adviceBeanName) {
        // Stores the given bean name as objId's custom import advice; no check on the name is made
        // here.
        return WeaResult.success(impExpService.saveCustomImportAdvice(objId, adviceBeanName, UserUtils.getCurrentEmp()));
    }

    @RequestMapping("/saveCustomExportAdvice")
    public WeaResult<Boolean> saveCustomExportAdvice(@RequestParam("objId") Long objId,
                                                     @RequestParam("adviceBeanName") String adviceBeanName) {
        // Export counterpart of saveCustomImportAdvice, with the same arguments.
        return WeaResult.success(impExpService.saveCustomExportAdvice(objId, adviceBeanName, UserUtils.getCurrentEmp()));
    }
}
