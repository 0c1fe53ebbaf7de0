// Stand-in for FormFieldManageServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.engine.FormFieldManageBaseServiceStandIn;
import com.zalmevel.common.form.engine.FormFieldManageServiceStandIn;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageBaseService;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.zalmevel.common.form.param.field.FormFieldParam;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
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

    public FormTableField saveFormFieldNew(String jsonObj, boolean isCopy, Map<String, Object> customMap, SimpleEmployee user) {
        return null;
    }
    public void batchDeleteFormField(List<Long> fieldIds, boolean isSingleEdit, SimpleEmployee employee) {
        
    }
    @Autowired
    private FormEngineStore store;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Saves the fields (FormFieldDto JSON) into the form engine stand-in's store and its table form_field (which the
     * form service's SQL reads), with their options: a new field id is added, a known one updated; the fields to delete are
     * marked deleted.
     */
    public void batchUpdateFromFieldNew(FormFieldParam formFieldParam, SimpleEmployee employee) {
        for (String json : formFieldParam.getFieldJsons() == null ? new ArrayList<String>() : formFieldParam.getFieldJsons()) {
            JSONObject dto = JSON.parseObject(json);
            FormField field = store.get(FormField.class, dto.getLong("fieldId"));
            if (field == null) {
                field = new FormField();
                field.setId(dto.getLong("fieldId"));
                field.setTenantKey(employee.getTenantKey());
            }
            field.setFormId(dto.getLong("formId"));
            field.setSubFormId(dto.getLong("subFormId"));
            field.setTitle(dto.getString("title"));
            field.setComponentKey(dto.getString("componentKey"));
            field.setColumnName(dto.getString("columnName"));
            field.setDataKey(dto.getString("dataKey"));
            field.setOtherProperties(json);
            store.put(field);
            JSONArray options = dto.getJSONArray("options");
            if (options != null) {
                jdbcTemplate.update("DELETE FROM form_field_option WHERE field_id = ?", field.getId());
                for (int i = 0; i < options.size(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    Long optionId = option.getLong("selectionId");
                    jdbcTemplate.update("INSERT INTO form_field_option (id, field_id, name, value_key, show_order, tenant_key)"
                            + " VALUES (?, ?, ?, ?, ?, ?)", optionId != null ? optionId : IdGenerator.generate(), field.getId(),
                            option.getString("name"), option.getString("valueKey"), i, field.getTenantKey());
                }
            }
        }
        for (Long id : formFieldParam.getDeleteFieldIds() == null ? new ArrayList<Long>() : formFieldParam.getDeleteFieldIds()) {
            FormField field = store.get(FormField.class, id);
            if (field != null) {
                field.setDeleteType(1);
            }
            jdbcTemplate.update("UPDATE form_field SET delete_type = 1 WHERE id = ?", id);
        }
    }
    public Map<String, Object> getColumnNamePrefix(Long formId, Map<String, Object> customParams, SimpleEmployee employee) {
        return customParams;
    }
    public Map<String, Object> checkExtDataKey(Long formId, Long fieldId, String dataKey, String columnName, String componentKey, String fieldName, String tips, SimpleEmployee employee) {
        return null;
    }
    public void delSubForm(FormTable formTable, SimpleEmployee employee) {
        
    }
}
