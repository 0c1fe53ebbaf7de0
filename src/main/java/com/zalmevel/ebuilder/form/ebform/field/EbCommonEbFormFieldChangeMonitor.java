/*
 * Finds which fields a form save added or removed and hands those ids to follow-up actions.
 * Callers take a snapshot with before or deleteBefore, make the change, then pass the snapshot to
 * after or deleteAfter. These split the changed ids into main-form and sub-form groups and write
 * them into the SaveFieldEntity already held in SaveFieldThreadLocal, so that entity must be on
 * the current thread. Each then calls its execute hook; the delete hook sends the ids to the field
 * DAO and field service for deletion.
 */
package com.zalmevel.ebuilder.form.ebform.field;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetFields;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldEntity;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonEbFormFieldChangeMonitor {

    private static Logger logger = LoggerFactory.getLogger(EbCommonEbFormFieldChangeMonitor.class);

    @Autowired
    private EbFormSDKGetFields ebFormSDKGetFields;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldService fieldService;


    /**
     * Must run before the change, because the returned list is the baseline that after compares
     * against.
     */
    public List<FormField> before(Long formId, SimpleEmployee user) {
        List<FormField> fields = ebFormSDKGetFields.getFieldsByFormId(formId, user);
        return fields;
    }

    /**
     * Only ids that are new since the snapshot are recorded; removed or edited fields are not
     * reported. Example: the snapshot holds ids 1 and 2, and the form now holds 1, 2, 3 and 4
     * where field 3 has a sub-form; fieldIdsAdded becomes [4] and detailFieldIdsAdded becomes [3].
     */
    public void after(List<FormField> beforeFields, Long formId, SimpleEmployee user) {
        List<Long> fieldIdsBefore = beforeFields.stream().map(e -> e.getId()).collect(Collectors.toList());

        List<FormField> fieldAfter = ebFormSDKGetFields.getFieldsByFormId(formId, user);

        List<Long> fieldIdsAdded = new ArrayList<>();
        List<Long> detailFieldIdsAdded = new ArrayList<>();

        for (FormField formField : fieldAfter) {
            if (!fieldIdsBefore.contains(formField.getId())) {
                if (Util.isNotEmpty(formField.getSubForm())) {
                    detailFieldIdsAdded.add(formField.getId());
                } else {
                    fieldIdsAdded.add(formField.getId());
                }
            }
        }

        // Reuses the entity already on this thread, so values set on it earlier stay in place.
        SaveFieldEntity entity = SaveFieldThreadLocal.get();
        entity.setFormId(formId);
        entity.setCurrentAddedFieldIds(fieldIdsAdded);
        entity.setCurrentAddedDetailFieldIds(detailFieldIdsAdded);
        // Set only when the snapshot was empty and at least one main field arrived. Adding only
        // sub-form fields leaves the flag as it was, and nothing here resets it to false.
        if (beforeFields.size() == 0 && fieldIdsAdded.size() > 0) {
            // 第一个字段
            entity.setFirstAddField(true);
        }
        SaveFieldThreadLocal.set(entity);
        if (logger.isInfoEnabled()) {
            logger.info("表单" + formId + "字段变更记录:" + JSONObject.toJSONString(entity));
        }
        // Runs after the entity is updated, so an override can read the lists from either the
        // argument or the thread local.
        executeAfterFormFieldChange(entity, user);
    }
    public List<FormField> deleteBefore(Long formId, SimpleEmployee user) {
        List<FormField> fields = ebFormSDKGetFields.getFieldsByFormId(formId, user);
        return fields;
    }
    /**
     * Pass the deleteBefore snapshot as fields, because it alone supplies the sub-form membership
     * used here. A field counts as deleted if its id is in fieldIds, or if subFormId is given and
     * the field belongs to that sub-form. The else-if keeps a field matched by id from being added
     * twice.
     */
    public void deleteAfter(List<FormField> fields, Long formId, Long objId, List<Long> fieldIds, Long subFormId, SimpleEmployee user) {
        List<Long> fieldIdsDeleted = new ArrayList<>();
        List<Long> detailFieldIdsDeleted = new ArrayList<>();
        // Example: fieldIds [5] and subFormId 9, where field 5 is a main field and fields 7 and 8
        // sit on sub-form 9, gives deleted [5] and detail deleted [7, 8].
        for (FormField formField : fields) {
            if (fieldIds != null && fieldIds.contains(formField.getId())) {
                if (Util.isNotEmpty(formField.getSubForm())) {
                    detailFieldIdsDeleted.add(formField.getId());
                } else {
                    fieldIdsDeleted.add(formField.getId());
                }
            } else if (subFormId != null && (formField.getSubForm() != null
                    && subFormId.equals(formField.getSubForm().getId()))) {
                detailFieldIdsDeleted.add(formField.getId());
            }
        }

        SaveFieldEntity entity = SaveFieldThreadLocal.get();
        entity.setFormId(formId);
        // objId is recorded because the delete hook needs it for the DAO call.
        entity.setObjId(objId);
        entity.setCurrentDeletedFieldIds(fieldIdsDeleted);
        entity.setCurrentDeletedDetailFieldIds(detailFieldIdsDeleted);

        executeAfterFormFieldDelete(entity, user);
    }



    /**
     * 字段变更后需要执行的动作, 业务模块重写该方法
     * @param entity
     */
    public void executeAfterFormFieldChange(SaveFieldEntity entity, SimpleEmployee user) {

    }
    /**
     * 字段删除后需要执行的动作, 业务模块重写该方法
     * @param entity
     */
    public void executeAfterFormFieldDelete(SaveFieldEntity entity, SimpleEmployee user) {
        List<Long> addDeletedFieldIds = new ArrayList<>();
        addDeletedFieldIds.addAll(entity.getCurrentDeletedFieldIds());
        addDeletedFieldIds.addAll(entity.getCurrentDeletedDetailFieldIds());
        // With no ids, nothing is deleted and neither the DAO nor the service is called.
        if (addDeletedFieldIds.size() > 0) {
            // Main and sub-form ids are merged and turned into strings, because both delete calls
            // take a string id list.
            List<String> deleteFieldIds = addDeletedFieldIds.stream()
                    .map(e -> com.zalmevel.ebuilder.form.common.utils.Util.null2String(e))
                    .collect(Collectors.toList());
            fieldDao.deleteFields(user.getTenantKey(), entity.getObjId(), deleteFieldIds, 1);
            fieldService.deleteListFields(deleteFieldIds, user, 1);
        }
    }
}
