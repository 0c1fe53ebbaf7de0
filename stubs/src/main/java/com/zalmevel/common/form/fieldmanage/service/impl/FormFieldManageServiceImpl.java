// Stand-in for FormFieldManageServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.engine.FormFieldManageBaseServiceStandIn;
import com.zalmevel.common.form.engine.FormFieldManageServiceStandIn;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageBaseService;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import org.springframework.beans.factory.annotation.Autowired;

import com.zalmevel.common.form.param.field.FormFieldParam;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: the members do the engine's part plainly on the form engine stand-in's store.
 */
public class FormFieldManageServiceImpl implements FormFieldManageService, FormFieldManageBaseService {

    @Autowired
    private FormFieldManageBaseServiceStandIn formFieldKeys;

    /** The data key of a new field, as the form engine stand-in builds it. */
    @Override
    public String buildDefaultDataKey(String title, String componentKey, SimpleEmployee employee) {
        return formFieldKeys.buildDefaultDataKey(title, componentKey, employee);
    }


    @Autowired
    private FormFieldManageServiceStandIn formEngine;

    /** The tables of the form, as the form engine stand-in keeps them. */
    @Override
    public List<FormTableDto> getFormList(Long formId, SimpleEmployee user) {
        return formEngine.getFormList(formId, user);
    }

    /** Keeps the field of the JSON (a copy as a new field) and answers it as a table field. */
    public FormTableField saveFormFieldNew(String jsonObj, boolean isCopy, Map<String, Object> customMap, SimpleEmployee user) {
        JSONObject dto = JSON.parseObject(jsonObj);
        if (isCopy) {
            dto.remove("fieldId");
        }
        FormField field = formEngine.keepField(dto, user);
        return new FormTableField().setFormField(field).setColumnName(field.getColumnName()).setTenantKey(field.getTenantKey());
    }

    /** Marks the fields deleted (see FormFieldManageServiceStandIn.markDeleted). */
    public void batchDeleteFormField(List<Long> fieldIds, boolean isSingleEdit, SimpleEmployee employee) {
        if (fieldIds != null) {
            fieldIds.forEach(formEngine::markDeleted);
        }
    }

    @Autowired
    private FormEngineStore store;

    /**
     * Saves the fields (FormFieldDto JSON) into the form engine stand-in's store and its table form_field (which the
     * form service's SQL reads), with their options: a new field id is added, a known one updated; the fields to delete are
     * marked deleted.
     */
    public void batchUpdateFromFieldNew(FormFieldParam formFieldParam, SimpleEmployee employee) {
        for (String json : formFieldParam.getFieldJsons() == null ? new ArrayList<String>() : formFieldParam.getFieldJsons()) {
            formEngine.keepField(JSON.parseObject(json), employee);
        }
        for (Long id : formFieldParam.getDeleteFieldIds() == null ? new ArrayList<Long>() : formFieldParam.getDeleteFieldIds()) {
            formEngine.markDeleted(id);
        }
    }

    /** The engine's prefixes of a new field's column and a new table's name (a physical form's table is uf_ and its id). */
    public Map<String, Object> getColumnNamePrefix(Long formId, Map<String, Object> customParams, SimpleEmployee employee) {
        Map<String, Object> prefixes = new HashMap<>();
        prefixes.put("columnNamePrefix", "");
        prefixes.put("tableNamePrefix", "uf_");
        prefixes.put("prefixSyn", 0);
        return prefixes;
    }

    /** A map with a msg when another kept field of the form has the data key or the column name. */
    public Map<String, Object> checkExtDataKey(Long formId, Long fieldId, String dataKey, String columnName, String componentKey, String fieldName, String tips, SimpleEmployee employee) {
        Map<String, Object> map = new HashMap<>();
        boolean taken = store.where(FormField.class, "formId", formId).stream().anyMatch(f -> f.getDeleteType() == 0
                && !Objects.equals(f.getId(), fieldId) && (dataKey != null && dataKey.equalsIgnoreCase(f.getDataKey())
                || columnName != null && columnName.equalsIgnoreCase(f.getColumnName())));
        if (taken) {
            map.put("msg", fieldName + tips + "已存在");
        }
        return map;
    }

    /** Takes the sub-form out of the store and marks its fields deleted. */
    public void delSubForm(FormTable formTable, SimpleEmployee employee) {
        Long subFormId = formTable.getForm().getId();
        store.where(FormField.class, "subFormId", subFormId).forEach(f -> formEngine.markDeleted(f.getId()));
        store.remove(SubForm.class, subFormId);
    }
}
