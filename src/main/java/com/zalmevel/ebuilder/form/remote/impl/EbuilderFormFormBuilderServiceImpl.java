/*
 * Extends the form builder service. saveFormAndLayout brackets the parent's save with the field
 * change monitor; for successful saves it enforces the shared-table field limit and resyncs the
 * saved layout's fields along with the form's recycled field ids, clearing SaveFieldThreadLocal in
 * a finally block. The two field queries pass the parent's data through EbCommonFormBuilderUtil
 * when the parent reports success. getFormFieldExist hides the "classification" component unless
 * the form's object has classification "1".
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.builder.FormBuilderServiceImpl;
import com.zalmevel.common.form.builder.dto.FormBuilderDto;
import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.common.form.dto.form.FormDto;
import com.zalmevel.common.form.exception.FormFieldException;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.param.FormBuilderParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.ebform.field.EbCommonEbFormFieldChangeMonitor;
import com.zalmevel.ebuilder.form.remote.util.EbCommonFormBuilderUtil;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_FormBuilderService")
public class EbuilderFormFormBuilderServiceImpl extends FormBuilderServiceImpl {

    @Autowired
    private FormLayoutVersionService formLayoutVersionService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldService fieldService;

    @Autowired
    private EbCommonEbFormFieldChangeMonitor ebFormFieldChangeMonitor;
    @Autowired
    private EbCommonFormBuilderUtil ebCommonFormBuilderUtil;
    @Autowired
    private ObjService objService;

    @Override
    public WeaResult<FormBuilderDto> saveFormAndLayout(FormBuilderParam params, SimpleEmployee employee) {
        // The snapshot is read before the save so after() can compare it with the saved fields;
        // after() runs whether or not the save reports success.
        List<FormField> beforeFields = this.ebFormFieldChangeMonitor.before(params.getForm().getId(), employee);
        try {
        WeaResult<FormBuilderDto> dto = super.saveFormAndLayout(params, employee);
        this.ebFormFieldChangeMonitor.after(beforeFields, params.getForm().getId(), employee);
        // The limit check and layout sync run only for a successful save; a failed result is
        // returned untouched.
        if (dto.isStatus()) {
            FormDto fdto = dto.getData().getForm();
            // The layout is loaded by the id the save returned, and the form's recycled field ids
            // are handed to the sync together with it.
            FormLayoutVersion formLayoutVersion = this.formLayoutVersionService.getById(dto.getData().getFormLayout().getId());
            List<String> recycledFieldIds = this.fieldService.getRecycledFieldIds(fdto.getId());
            // On shared tables the limit is checked after the save, here as > 100. The exception
            // is thrown after the monitor's after() call; the thread-local cleanup below still runs.
            if (!fdto.getPhysicalTable()) {
                int mainTableFieldCount = this.fieldDao.getMainTableFieldCount(fdto.getId(),employee.getTenantKey());
                if (mainTableFieldCount > 100) {
                    throw new FormFieldException(500, SystemEnv.getHtmlLabelName(148942L, "共享表字段不能超过100个"));
                }
            }
            this.fieldService.syncFieldsForNewLayout(employee, formLayoutVersion, recycledFieldIds);
        }
        return dto;
        } finally {
            //清理保存字段时设置的线程变量
            SaveFieldThreadLocal.remove();
        }
    }
    /**
     * Passes the parent's result through unchanged.
     */
    @Override
    public WeaResult<FormBuilderDto> queryRelateConfigField(FormBuilderParam params, SimpleEmployee employee) {
        WeaResult<FormBuilderDto> builderDto = super.queryRelateConfigField(params, employee);
        return builderDto;
    }
    @Override
    public WeaResult<FormBuilderDto> queryFormFieldByFormId(FormBuilderParam params, SimpleEmployee employee) {
        WeaResult<FormBuilderDto> builderDto = super.queryFormFieldByFormId(params, employee);
        if (!builderDto.isStatus()) {
            return builderDto;
        }
        // The parent's data is post-processed, and the result is wrapped as a success when super
        // succeeded.
        FormBuilderDto formBuilderDtoWeaResult = this.ebCommonFormBuilderUtil.getFormBuilderDtoWeaResult(params, employee, builderDto.getData());
        return WeaResult.success(formBuilderDtoWeaResult);
    }

    /**
     * Same flow as queryFormFieldByFormId: a failed result is returned as is, while a success is
     * post-processed and wrapped again.
     */
    @Override
    public WeaResult<FormBuilderDto> findAllSearchField(FormBuilderParam params, SimpleEmployee employee) {
        WeaResult<FormBuilderDto> builderDto =  super.findAllSearchField(params, employee);
        if (!builderDto.isStatus()) {
            return builderDto;
        }
        FormBuilderDto formBuilderDtoWeaResult = this.ebCommonFormBuilderUtil.getFormBuilderDtoWeaResult(params, employee, builderDto.getData());
        return WeaResult.success(formBuilderDtoWeaResult);
    }

    /**
     * Unless the object's classification reads "1", the component with id "classification" is
     * removed from the entry whose id is 0. Other entries, and results that are null or empty, are
     * left alone, and the parent's list is edited in place and returned.
     */
    @Override
    public WeaResult<List<FormFieldExistComps>> getFormFieldExist(FormBuilderParam params, SimpleEmployee employee) {
        WeaResult<List<FormFieldExistComps>> result =  super.getFormFieldExist(params, employee);
        Long formId = params.getFormField().getFormId();
        Obj obj = this.objService.getObjByFormId(formId, employee.getTenantKey());
        if (!"1".equals(Util.null2String(obj.getClassification()))) {
            if (result != null && result.getData()!=null && result.getData().size()>0) {
                for (FormFieldExistComps formFieldExistComp : result.getData()) {
                    if (formFieldExistComp.getId() == 0) {
                        if (formFieldExistComp.getComps()!=null && formFieldExistComp.getComps().size() > 0) {
                            formFieldExistComp.getComps().removeIf(e-> "classification".equals(e.getId()));
                        }
                    }
                }
            }
        }
        return result;
    }
}
