// Stand-in for the platform form engine's FormTableAdvanceService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore). Moving a form to a physical table makes that table in the database (id, the row's
// form data id form_data_id, its tenant, creator, updater, times and delete type, the system columns that the module's
// getCreateTableExtend names, a column for each main field by its column name, kept as the form's table fields), copies the form's rows into it (their field values from
// form_data_detail) and names it on the form and on its main table; a row saved to the form afterwards is kept there too.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableColumnCreateDto;
import com.zalmevel.common.form.physical.service.imp.FormTableExtendServiceImpl;
import com.zalmevel.common.form.physical.service.FormTableAdvanceService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class FormTableAdvanceServiceStandIn implements FormTableAdvanceService {
    private final FormEngineStore store;
    private final JdbcTemplate jdbcTemplate;
    private final ObjectProvider<FormTableExtendServiceImpl> tableExtends;

    public FormTableAdvanceServiceStandIn(FormEngineStore store, JdbcTemplate jdbcTemplate, ObjectProvider<FormTableExtendServiceImpl> tableExtends) {
        this.store = store;
        this.jdbcTemplate = jdbcTemplate;
        this.tableExtends = tableExtends;
    }

    @Override
    public void saveDataToPhysical(Long formId, String tableName, SimpleEmployee user, boolean arg3) {
        Form form = store.get(Form.class, formId);
        FormTable formTable = store.where(FormTable.class, "form.id", formId).stream().findFirst().orElse(null);
        if (form == null || formTable == null) {
            return;
        }
        Map<String, Long> columnFields = columnFields(formId);
        List<String> columns = new ArrayList<>(columnFields.keySet());
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (id BIGINT PRIMARY KEY, form_data_id BIGINT, tenant_key VARCHAR(64),")
                .append(" creator BIGINT, create_time DATETIME, updater BIGINT, update_time DATETIME, delete_type INT DEFAULT 0");
        // the system columns: those the module's table extension names (ebuilderform_FormTableExtendService)
        tableExtends.orderedStream().map(FormTableExtendServiceImpl::getCreateTableExtend).filter(Objects::nonNull)
                .filter(e -> e.getFieldList() != null).flatMap(e -> e.getFieldList().stream())
                .map(FormTableColumnCreateDto::getSql).forEach(c -> create.append(", ").append(c));
        columns.forEach(c -> create.append(", ").append(c).append(" TEXT"));
        jdbcTemplate.execute(create.append(")").toString());
        // the form's rows: the data ids that hold values of its fields
        List<Long> fieldIds = new ArrayList<>(columnFields.values());
        List<Long> dataIds = fieldIds.isEmpty() ? new ArrayList<>() : jdbcTemplate.queryForList("SELECT DISTINCT form_data_id FROM"
                + " form_data_detail WHERE sub_form_id IS NULL AND field_id IN (" + fieldIds.stream().map(String::valueOf)
                .collect(Collectors.joining(", ")) + ")", Long.class);
        for (Long dataId : dataIds) {
            saveRow(tableName, columnFields, dataId, user.getTenantKey());
        }
        // the table's columns: one table field for each main field, under the field's id
        for (FormField field : store.list(FormField.class, fieldIds)) {
            FormTableField tableField = new FormTableField();
            tableField.setId(field.getId());
            if (field.getForm() == null) {
                field.setForm(form);
            }
            tableField.setFormField(field);
            tableField.setColumnName(field.getColumnName() != null ? field.getColumnName() : field.getDataKey());
            tableField.setFormTableId(formTable.getId());
            tableField.setTenantKey(user.getTenantKey());
            tableField.setSystemField(false);
            store.put(tableField);
        }
        form.setPhysicalTable(true);
        form.setTableName(tableName);
        formTable.setTableName(tableName);
    }

    /** Each main field's column (its column name, else its data key) and the field whose values it holds. */
    private Map<String, Long> columnFields(Long formId) {
        return store.where(FormField.class, "formId", formId).stream()
                .filter(f -> f.getSubFormId() == null && f.getDeleteType() == 0 && (f.getColumnName() != null || f.getDataKey() != null))
                .collect(Collectors.toMap(f -> f.getColumnName() != null ? f.getColumnName() : f.getDataKey(), FormField::getId,
                        (a, b) -> a, LinkedHashMap::new));
    }

    /** A row saved to a form moved to its physical table is kept there too (FormDataAPIServiceStandIn). */
    void saveRow(Form form, Long dataId, String tenantKey) {
        if (form != null && form.isPhysicalTable()) {
            saveRow(form.getTableName(), columnFields(form.getId()), dataId, tenantKey);
        }
    }

    /** The row of a data id in the table (id and form_data_id: the data id), its columns from its values in form_data_detail. */
    private void saveRow(String tableName, Map<String, Long> columnFields, Long dataId, String tenantKey) {
        List<String> names = new ArrayList<>(List.of("id", "form_data_id", "tenant_key"));
        List<Object> values = new ArrayList<>(List.of(dataId, dataId, tenantKey));
        Map<Long, String> contents = new HashMap<>();
        jdbcTemplate.query("SELECT field_id, content FROM form_data_detail WHERE form_data_id = ? AND sub_form_id IS NULL",
                rs -> { contents.putIfAbsent(rs.getLong(1), rs.getString(2)); }, dataId);
        for (Map.Entry<String, Long> column : columnFields.entrySet()) {
            names.add(column.getKey());
            values.add(contents.get(column.getValue()));
        }
        jdbcTemplate.update("INSERT INTO " + tableName + " (" + String.join(", ", names) + ") VALUES ("
                + names.stream().map(n -> "?").collect(Collectors.joining(", ")) + ") ON DUPLICATE KEY UPDATE "
                + names.stream().skip(2).map(n -> n + " = VALUES(" + n + ")").collect(Collectors.joining(", ")), values.toArray());
    }

    /** With no name given, the table is named after the form: uf_ and its id. */
    @Override
    public void saveDataToPhysical(Long formId, SimpleEmployee user, boolean arg2) {
        saveDataToPhysical(formId, "uf_" + formId, user, arg2);
    }

    @Override
    public void hasDataByFormId(Long formId, SimpleEmployee simpleEmployee) {
        // nothing is kept for this in memory
    }
}
