/*
 * Serves the per-user personalization side of form import and export. It reads and saves a user's
 * template fields, resets them to the system defaults, stores personal export settings, and
 * manages import options for the add and update operations. Each handler resolves the current
 * employee, calls TemplateFieldService, PersonalExpService or ImpExpService, and wraps the result
 * in WeaResult.success. Most calls are scoped to DataType.personalization, but restoreDefault
 * answers with DataType.system rows and saveOrUpdateExportInfo stores its fields as
 * DataType.system. Import options are handled as separate add and update sides, each built and
 * saved independently.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.impExp;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.dao.obj.po.PersonalExpPO;
import com.zalmevel.ebuilder.form.base.dao.obj.po.TemplateFieldPO;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpTemplateFieldVO;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImportOptionSetDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.UpdateImportConditionsDto;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpService;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.ImpExpServiceImpl;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.PersonalExpService;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.SaveOrUpdateExportInfoDTO;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.SaveOrUpdateTemplateFieldDTO;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.TemplateFieldService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The second base path carries an {appId} segment that no handler here binds.
 */
@RestController
@RequestMapping({"/api/ebuilder/form/impExp", "/api/ebuilder{appId}/form/impExp"})
public class UsImpExpController {

    @Autowired
    private ImpExpService impExpService;

    @Autowired
    private TemplateFieldService templateFieldService;

    @Autowired
    private PersonalExpService personalExpService;

    @GetMapping("/getImpTemplateField")
    @Deprecated
    public WeaResult getImpTemplateField(@RequestParam("objId") Long objId, @RequestParam("dataOperateType") DataOperateType dataOperateType) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Personalization rows for the object and operation are loaded, then grouped into VOs by
        // templateFieldToVO.
        List<TemplateFieldPO> impTemplateField = templateFieldService.getImpTemplateField(objId, DataType.personalization, dataOperateType, user);
        List<ImpTemplateFieldVO> impTemplateFieldVOS = templateFieldService.templateFieldToVO(impTemplateField);
        return WeaResult.success(impTemplateFieldVOS);
    }

    @PostMapping("/saveOrUpdateTemplateField")
    @Deprecated
    public WeaResult saveOrUpdateTemplateField(@RequestBody SaveOrUpdateTemplateFieldDTO dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        if (Util.isEmpty(dto.getTemplateFields())) {
            throw new IllegalArgumentException("templateFields is null");
        }
        // Rows from every VO are flattened so the service receives one list; a VO with a null
        // field list makes addAll throw NullPointerException.
        List<TemplateFieldPO> records = new ArrayList<>();
        for (ImpTemplateFieldVO templateField : dto.getTemplateFields()) {
            records.addAll(templateField.getFieldList());
        }
        List<TemplateFieldPO> impTemplateField = templateFieldService.saveOrUpdateTemplateField(records, DataType.personalization, dto.getDataOperateType(), user);
        List<ImpTemplateFieldVO> impTemplateFieldVOS = templateFieldService.templateFieldToVO(impTemplateField);
        return WeaResult.success(impTemplateFieldVOS);
    }

    @GetMapping("/v2/getImpTemplateField")
    public WeaResult<SaveOrUpdateTemplateFieldDTO> getImpTemplateFieldV2(@RequestParam("objId") Long objId, @RequestParam("dataOperateType") DataOperateType dataOperateType) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The shorter overload is used here, without the third-party arguments the other
        // controller passes.
        SaveOrUpdateTemplateFieldDTO dto = templateFieldService.getImpTemplateFieldV2(objId, DataType.personalization, dataOperateType, user);
        return WeaResult.success(dto);
    }

    @PostMapping("/v2/saveOrUpdateTemplateField")
    public WeaResult<SaveOrUpdateTemplateFieldDTO> saveOrUpdateTemplateFieldV2(@RequestBody SaveOrUpdateTemplateFieldDTO dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        if (Util.isEmpty(dto.getTemplateFields())) {
            throw new IllegalArgumentException("templateFields is null");
        }
        // The returned DTO replaces the request one, so the reply reflects what was saved.
        dto = templateFieldService.saveOrUpdateTemplateFieldV2(dto, DataType.personalization, user);
        return WeaResult.success(dto);
    }

    @PostMapping("/restoreDefault")
    public WeaResult restoreDefault(@RequestParam("objId") Long objId, @RequestParam("dataOperateType") DataOperateType dataOperateType) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Deletes the user's personalization rows for this operation, then answers with the system
        // rows for the same object and operation, so the client can redisplay the defaults without
        // another request.
        templateFieldService.deleteTemplateField(objId, DataType.personalization, dataOperateType, user);
        List<TemplateFieldPO> impTemplateField = templateFieldService.getImpTemplateField(objId, DataType.system, dataOperateType, user);
        List<ImpTemplateFieldVO> impTemplateFieldVOS = templateFieldService.templateFieldToVO(impTemplateField);
        return WeaResult.success(impTemplateFieldVOS);
    }

    @PostMapping("/saveOrUpdateExportInfo")
    public WeaResult saveOrUpdateExportInfo(@RequestBody SaveOrUpdateExportInfoDTO dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The personal export setting is saved first, and the stored PO replaces the one in the
        // DTO, so the reply carries whatever the service filled in.
        PersonalExpPO personalExpPO = personalExpService.saveOrUpdate(dto.getPersonalExp(), user);
        dto.setPersonalExp(personalExpPO);
        // Template fields are written only when present, and under DataType.system with
        // DataOperateType.select rather than personalization; an empty list leaves the DTO's
        // fields as sent.
        if (Util.isNotEmpty(dto.getTemplateFields())) {
            List<TemplateFieldPO> impTemplateField = templateFieldService.saveOrUpdateTemplateField(dto.getTemplateFields(), DataType.system, DataOperateType.select, user);
            dto.setTemplateFields(impTemplateField);
        }
        return WeaResult.success(dto);
    }

    /**
     * 获取导入设置信息
     */
    @RequestMapping("/getImportOptions")
    public WeaResult<ImportOptionSetDto> getImportOptions(@RequestParam Long objId) {
        ImportOptionSetDto result = new ImportOptionSetDto();
        result.setObjId(objId);
        // The result's user comes from UserContext, while the two option entities are built with
        // UserUtils.getCurrentEmp.
        result.setUser(UserContext.getCurrentUser());
        //默认更新规则--创建
        ImportOptionEntity addOption = new ImportOptionEntity(objId, DataType.personalization, DataOperateType.add, UserUtils.getCurrentEmp());
        //默认更新规则--更新
        ImportOptionEntity updateOption = new ImportOptionEntity(objId, DataType.personalization, DataOperateType.update, UserUtils.getCurrentEmp());
        // Each side is looked up separately and placed in the result, so one call returns both the
        // add and the update option.
        result.setAddOption(impExpService.getImportOptions(addOption));
        result.setUpdateOption(impExpService.getImportOptions(updateOption));
        return WeaResult.success(result);
    }

    /**
     * 保存个性化导入设置
     */
    @RequestMapping("/saveImportOptions")
    public WeaResult<Boolean> saveImportOptions(@RequestBody @Valid ImportOptionSetDto request) {
        boolean add = false;
        boolean update = false;
        // The static helper runs on the request before either option is read, with
        // DataType.personalization as the scope.
        ImpExpServiceImpl.handleImportOptionParam(request, DataType.personalization);
        // Each side is saved only when present. Both saves run before the OR is evaluated, so a
        // true from add does not skip update. The reply is false when neither side was sent or
        // both saves returned false; for example, add saved as true with update absent gives true.
        if (Util.isNotEmpty(request.getAddOption())) {
            add = impExpService.saveImportOptions(request.getAddOption());
        }
        if (Util.isNotEmpty(request.getUpdateOption())) {
            update = impExpService.saveImportOptions(request.getUpdateOption());
        }
        return WeaResult.success(add || update);
    }

    /**
     * 恢复默认(个性化导入设置)
     */
    @RequestMapping("/restoreImportOptions")
    public WeaResult<ImportOptionSetDto> restoreImportOptions(@RequestParam Long objId, @RequestParam DataOperateType dataOperateType) {
        ImportOptionSetDto result = new ImportOptionSetDto();
        result.setObjId(objId);
        result.setUser(UserContext.getCurrentUser());
        // Only the side named by dataOperateType is reset and filled in; the other side stays
        // unset, and any other operation value returns a result with neither option.
        if (dataOperateType == DataOperateType.add) {
            ImportOptionEntity addOption = new ImportOptionEntity(objId, DataType.personalization, DataOperateType.add, UserUtils.getCurrentEmp());
            result.setAddOption(impExpService.restoreImportOptions(addOption));
        } else if (dataOperateType == DataOperateType.update) {
            ImportOptionEntity updateOption = new ImportOptionEntity(objId, DataType.personalization, DataOperateType.update, UserUtils.getCurrentEmp());
            result.setUpdateOption(impExpService.restoreImportOptions(updateOption));
        }
        return WeaResult.success(result);
    }

    /**
     * 保存个人更新条件配置
     */
    @RequestMapping("/savePersonalUpdateConditions")
    public WeaResult<Boolean> savePersonalUpdateConditions(@RequestBody @Valid UpdateImportConditionsDto request) {
        // @Valid makes Spring validate the request before this delegation, and the service's
        // Boolean is returned as-is.
        return WeaResult.success(impExpService.savePersonalUpdateConditions(request));
    }
}
