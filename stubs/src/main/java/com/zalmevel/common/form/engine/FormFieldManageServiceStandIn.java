// Stand-in for the platform form engine's FormFieldManageService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FormFieldManageServiceStandIn implements FormFieldManageService {
    private final FormEngineStore store;

    public FormFieldManageServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    /** The form's tables: those kept, else its main table (under the form's id, the id its fields' form has) as the form is kept. */
    @Override
    public List<FormTableDto> getFormList(Long formId, SimpleEmployee user) {
        List<FormTableDto> tables = new ArrayList<>(store.where(FormTableDto.class, "formId", formId));
        Form form = store.get(Form.class, formId);
        if (tables.isEmpty() && form != null) {
            FormTableDto main = new FormTableDto();
            main.setFormId(formId);
            main.setId(formId);
            main.setName(form.getName());
            main.setTableName(form.getTableName());
            main.setPhysicalTable(form.isPhysicalTable());
            tables.add(main);
        }
        return tables;
    }

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Keeps the field of the JSON (a FormFieldDto's keys) in the store and its table form_field, with its options: a known
     * fieldId is updated, a field without one gets a new id. Answers the field.
     */
    public FormField keepField(JSONObject dto, SimpleEmployee employee) {
        FormField field = store.get(FormField.class, dto.getLong("fieldId"));
        if (field == null) {
            field = new FormField();
            field.setId(dto.getLong("fieldId"));
            field.setTenantKey(employee.getTenantKey());
        }
        field.setFormId(dto.getLong("formId"));
        field.setSubFormId(dto.getLong("subFormId"));
        field.setSubForm(store.get(SubForm.class, field.getSubFormId()));
        field.setTitle(dto.getString("title"));
        field.setComponentKey(dto.getString("componentKey"));
        field.setColumnName(dto.getString("columnName"));
        field.setDataKey(dto.getString("dataKey"));
        field.setOtherProperties(dto.toJSONString());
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
        return field;
    }

    /** Marks the field deleted (delete type 1), in the store and in form_field: it stays there, as the trash shows it. */
    public void markDeleted(Long fieldId) {
        FormField field = store.get(FormField.class, fieldId);
        if (field != null) {
            field.setDeleteType(1);
        }
        jdbcTemplate.update("UPDATE form_field SET delete_type = 1 WHERE id = ?", fieldId);
    }
}
