package com.zalmevel.ebuilder.form.sdk.field;

import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.param.FieldManageParam;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableFieldService;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form SDK's reading of the fields of a form: the system fields of the form service and the form
 * fields kept by the form platform (main table fields have no sub form, detail fields have one).
 */
@Service
public class EbFormSDKGetFields {

    @Autowired
    private FormFieldService formFieldService;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private FormTableFieldService formTableFieldService;

    @Autowired
    private ObjDao objDao;

    /**
     * The system fields of the main table, without the operate column and without the detail/batch ones
     * (negative ids).
     */
    public List<Field> getAllSystemFields() {
        // Both conditions apply: operate is dropped, and so is any system field with a negative
        // id, such as -3.
        return systemFields(e -> e.getFieldId() > 0 && e != SystemFieldEnum.operate);
    }

    public List<Field> getAllSystemFieldsWithOperate() {
        // Keeps operate but still drops the negative ids.
        return systemFields(e -> e.getFieldId() > 0);
    }

    public List<Field> getAllSystemFieldsWithOperateAndVirtualSystemFields() {
        // Every system field, negative ids included.
        return systemFields(e -> true);
    }

    private List<Field> systemFields(java.util.function.Predicate<SystemFieldEnum> filter) {
        List<Field> fields = new ArrayList<>();
        // Follows the enum's declaration order, so the result lists the fields in that order.
        for (SystemFieldEnum e : SystemFieldEnum.values()) {
            if (filter.test(e)) {
                Field field = new Field(e.getFieldId(), e.getFieldName(), e.getShowName(), e.getType());
                // a system field is of no form (object 0) and of the tenant all_teams, of number 0 (its column is its name),
                // stands (not deleted) and holds one value (FieldServiceImpl.getEbuilderFields unboxes the flag)
                field.setObjId(0L);
                field.setTenantKey("all_teams");
                field.setNumber(0);
                field.setDeleteType(0);
                field.setMultiSelect(false);
                fields.add(field);
            }
        }
        return fields;
    }

    public List<FormField> getFieldsByFormId(Long formId, SimpleEmployee user) {
        // A null answer from the service becomes an empty list, so callers can stream it.
        return Optional.ofNullable(formFieldService.getByForm(formId, user)).orElse(new ArrayList<>());
    }

    public List<FormField> getMainFieldsByFormId(Long formId, SimpleEmployee user) {
        // A null or non-positive sub form id counts as main. Only a positive one marks a detail
        // field, so the main and detail lists split the fields with no overlap.
        return getFieldsByFormId(formId, user).stream()
                .filter(f -> f.getSubFormId() == null || f.getSubFormId() <= 0).collect(Collectors.toList());
    }

    public List<FormField> getDetailFieldsByFormId(Long formId, SimpleEmployee user) {
        return getFieldsByFormId(formId, user).stream()
                .filter(f -> f.getSubFormId() != null && f.getSubFormId() > 0).collect(Collectors.toList());
    }

    /**
     * The detail fields of the form, deleted ones included when isDelete is 1.
     */
    public List<FormField> getDetailFieldsWithSubFormNameByFormId(Long formId, int isDelete, SimpleEmployee user) {
        // Null from the form API becomes an empty list, and then only positive sub form ids are
        // kept.
        List<FormField> fields = Optional.ofNullable(formAPIService.listAllFormFieldByFormId(formId, isDelete, user))
                .orElse(new ArrayList<>());
        return fields.stream().filter(f -> f.getSubFormId() != null && f.getSubFormId() > 0).collect(Collectors.toList());
    }

    public List<FormField> getFieldsWithSubFormAndComplexFieldFilter(Long formId, FormFieldSearchEntity entity, SimpleEmployee user) {
        // A null formId keeps every field found. Otherwise only fields whose form id equals it are
        // kept.
        return Optional.ofNullable(formAPIService.listFormFieldBySearchEntity(entity, user)).orElse(new ArrayList<>())
                .stream().filter(f -> formId == null || Objects.equals(formId, f.getFormId())).collect(Collectors.toList());
    }

    public List<FormField> listBySearchEntityFilter(FormFieldSearchEntity entity, SimpleEmployee user) {
        return Optional.ofNullable(formAPIService.listFormFieldBySearchEntity(entity, user)).orElse(new ArrayList<>());
    }

    public List<FormField> getFieldsWithSubFormByFieldIds(List<Long> fieldIds, SimpleEmployee user) {
        // Null or empty ids return an empty list without calling the form API.
        if (fieldIds == null || fieldIds.isEmpty()) {
            return new ArrayList<>();
        }
        return Optional.ofNullable(formAPIService.listFormFieldByIds(fieldIds, user)).orElse(new ArrayList<>());
    }

    /**
     * The form object (ebdf_obj) of the form that holds the field, or null.
     */
    public Long getObjIdByFieldId(Long fieldId, SimpleEmployee user) {
        // The field is looked up by id alone. The tenant key enters only the object lookup.
        FormField field = formAPIService.getFormFieldById(fieldId, user);
        if (field == null || field.getFormId() == null) {
            return null;
        }
        return objDao.getObjIdByFormId(user.getTenantKey(), field.getFormId());
    }

    public List<FormTableField> getFieldsWithFormTableField(Long formId, SimpleEmployee user) {
        List<Long> fieldIds = getFieldsByFormId(formId, user).stream().map(FormField::getId).collect(Collectors.toList());
        return getFieldsWithFormTableFieldAndFormTableByfieldIds(fieldIds, user);
    }

    /**
     * The table fields of the form's fields (complex fields included, as the form lists them).
     */
    public List<FormTableField> getFieldsWithComplexFieldAndFormTableField(Long formId, FieldManageParam param, SimpleEmployee user) {
        return getFieldsWithFormTableField(formId, user);
    }

    public List<FormTableField> getFieldsWithFormTableFieldAndFormTableByfieldIds(List<Long> fieldIds, SimpleEmployee user) {
        // Null gives an immutable empty list. An empty list gives a new, mutable one.
        if (fieldIds == null) {
            return Collections.emptyList();
        }
        List<FormTableField> result = new ArrayList<>();
        for (Long fieldId : fieldIds) {
            // One lookup per id. Ids with no table field are left out, so the result may be
            // shorter than fieldIds but keeps their order.
            FormTableField tableField = formTableFieldService.getByFieldIdJoinTableField(fieldId, user);
            if (tableField != null) {
                result.add(tableField);
            }
        }
        return result;
    }
}
