/*
 * Lists an object's form fields that can be picked as a mark field, with show names localized for
 * the current employee. It first collects the related ids of every form-field mark field under
 * each of the object's mark definitions. It then loads the object's fields, keeps main-form text
 * fields of string type, and sets their show names. Finally it drops fields that some mark already
 * uses, except the one passed as the current target.
 */
package com.zalmevel.ebuilder.form.mark.cmd;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;
import com.zalmevel.workflow.mark.type.MarkFieldTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 获取可用作标记的字段
 */
@Component
public class GetEbuilderMarkFieldsCmd {
    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * objId selects the object, tenantKey scopes the mark lookups, and targetMarkField is compared
     * with each field id as a string.
     */
    public List<Field> getEbMarkFields(Long objId, String targetMarkField, String tenantKey) {

        SimpleEmployee user = UserUtils.getCurrentEmp();

        List<String> markFieldContextIdList = new ArrayList<>();

        // The ids gathered here are form field ids taken from mark fields, and each one is held as
        // a string.
        List<MarkDefEntity> markDefByWorkflowId = ebuilderMarkDao.getMarkDefByObjId(objId, tenantKey);

        if (markDefByWorkflowId.size() > 0) {
            markDefByWorkflowId.forEach(markDefEntity -> {

                // Definitions that are null or have no id are skipped, because their mark fields
                // can't be queried.
                if (!Objects.nonNull(markDefEntity) || !Objects.nonNull(markDefEntity.getId())) {
                    return;
                }

                List<MarkFieldEntity> markFieldEntityList = ebuilderMarkDao.getMarkFieldByMarkDefId(markDefEntity.getId(), tenantKey);

                if (CollectionUtils.isEmpty(markFieldEntityList)) {
                    return;
                }

                // Only mark fields of type FORM_FIELD point at a form field, so the other types
                // are left out of the used-id list.
                List<String> markFieldContextIdListCopy = markFieldEntityList.stream().filter(markFieldEntity ->
                        markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.FORM_FIELD)).
                        map(MarkFieldEntity::getRelateObjValue).collect(Collectors.toList());

                markFieldContextIdList.addAll(markFieldContextIdListCopy);

            });
        }

        List<Field> fieldsByObjId = fieldPublicDao.getFieldsByObjId(objId, user);

        // Only single text inputs of string type on the main form (no subFormId) qualify; a null
        // component key or type never matches.
        fieldsByObjId = fieldsByObjId.stream().filter(field ->
                Objects.nonNull(field) &&
                "Text".equalsIgnoreCase(Util.null2String(field.getComponentKey()))
                && "String".equalsIgnoreCase(Util.null2String(field.getType()))
                && Objects.isNull(field.getSubFormId())).collect(Collectors.toList());


        List<Long> fieldIds = fieldsByObjId.stream().map(BaseEntity::getId).collect(Collectors.toList());

        // The label map is keyed by field id as a string, which is why each id is converted before
        // the lookup below.
        Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds,user);

        fieldsByObjId.forEach(field -> {

            String fieldId = StringUtils.toString(field.getId());

            //是否系统字段
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);

            // System fields take their name from SystemFieldEnum in the user's language; other
            // fields keep their existing show name unless the label map has an entry.
            if (isSystemField) {  //系统字段
                //需要进行国际化处理

                field.setShowName(SystemFieldEnum.getI18Name(fieldId,user.getEmployeeId(),user.getTenantKey()));


            } else {


                if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(fieldId)) {

                    //流程中的字段做多语言处理
                    field.setShowName(fieldIdToLabelValue.get(fieldId));
                }


            }

        });

        /**
         * 有且仅有：（1）若表单字段没有作为标记字段，直接可以用
         * （2）若表单字段作为标记字段且标记字段id与当前id一致
         * 需考虑当前新建标记字段的情况
         */
        List<String> finalMarkFieldContextIdList = Objects.isNull(markFieldContextIdList) ? new ArrayList<>() : markFieldContextIdList;

        // Example: the used ids are "101" and "102", and the target is "102". Field 101 is removed
        // and field 102 stays. When targetMarkField is null, no field is removed.
        fieldsByObjId.removeIf(field -> finalMarkFieldContextIdList.contains(Util.null2String(field.getId())) &&
                Objects.nonNull(targetMarkField) &&
                !(targetMarkField.equals(Util.null2String(field.getId()))));


        return fieldsByObjId;


    }
}
