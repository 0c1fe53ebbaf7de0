/*
 * Extends the shared form-field recycle bin so that restoring or completely deleting fields also
 * updates the matching object's field records. Each override calls the parent first. It then looks
 * up the object id from the form of the first returned entry and collects every field id as a
 * string. Finally it passes them to changeFieldDeleteType with a delete type: 0 on restore and 3
 * on complete deletion.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite.trash;

import com.zalmevel.common.form.metadata.formtrash.FormFieldTrash;
import com.zalmevel.common.form.metadata.formtrash.impl.FormFieldTrashServiceImpl;
import com.zalmevel.common.form.param.FormTrashParam;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 字段回收站：复原与彻底删除后同步对象字段的删除状态
 */
@Service("ebuilderform_FormFieldTrashService")
public class EbuilderFormFormFieldTrashServiceImpl extends FormFieldTrashServiceImpl {

    @Autowired
    private ObjDao objDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldService fieldService;

    @Override
    public List<FormFieldTrash> batchRestoreFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        List<FormFieldTrash> result = super.batchRestoreFormFields(formTrashParam, employee);
        // A null or empty result from the parent is returned unchanged and nothing else is
        // written.
        if(result!=null && result.size()>0 ){
            // Only the first entry's form is looked up, so every field in the batch is written
            // against that single object id.
            Long objId = objDao.getObjIdByFormId(employee.getTenantKey(),result.get(0).getForm().getId());
            List<String> fieldIds = result.stream().map(e -> {
                return Util.null2String(e.getField().getId());
            }).collect(Collectors.toList());
            this.changeFieldDeleteType(fieldIds,objId,0,employee);
        }
        return result;
    }

    private void changeFieldDeleteType(List<String> fieldIds, Long objId, Integer deleteType,SimpleEmployee employee){
        // The DAO is updated first and then FieldService, and both receive the same ids and delete
        // type.
        fieldDao.deleteFields(employee.getTenantKey(), objId, fieldIds, deleteType);
        fieldService.deleteListFields(fieldIds, employee, deleteType);
    }

    @Override
    public List<FormFieldTrash> batchCompletelyDeleteFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        List<FormFieldTrash> result = super.batchCompletelyDeleteFormFields(formTrashParam, employee);
        if(result!=null && result.size()>0 ){
            Long objId = objDao.getObjIdByFormId(employee.getTenantKey(),result.get(0).getForm().getId());
            List<String> fieldIds = result.stream().map(e -> Util.null2String(e.getField().getId())).collect(Collectors.toList());
            // Type 3 here pairs with the parent's complete deletion, where restore uses 0.
            this.changeFieldDeleteType(fieldIds,objId,3,employee);
        }
         return result;
    }
}
