// Stand-in for the storage of the platform's form engine (not in this repository): forms, fields, layouts, form data and
// their parts are kept in this program's memory, by type and id, for the form engine stand-ins beside this class; the
// forms, their fields, layouts, tables and table fields also as rows of the form engine's tables form, form_field,
// form_layout_multiple, form_table and form_table_field, which the form service's own SQL reads (its upgrade scripts, a physical form's system fields).
package com.zalmevel.common.form.engine;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

@Component
public class FormEngineStore {
    private final Map<Class<?>, Map<String, Object>> tables = new ConcurrentHashMap<>();
    /** The entities removed (a deleted form: in the engine's trash), by type and id, until restored or removed for good. */
    private final Map<Class<?>, Map<String, Object>> removed = new ConcurrentHashMap<>();

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private Map<String, Object> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
    }

    private static Object property(Object bean, String name) {
        BeanWrapper w = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        return w.isReadableProperty(name) ? w.getPropertyValue(name) : null;
    }

    /** Keeps the entity under its id; an entity without id gets a new one. Answers the entity. */
    public <T> T put(T entity) {
        if (entity == null) {
            return null;
        }
        BeanWrapper w = PropertyAccessorFactory.forBeanPropertyAccess(entity);
        if (!w.isReadableProperty("id")) {
            return entity;
        }
        Object id = w.getPropertyValue("id");
        if (id == null && w.isWritableProperty("id")) {
            id = IdGenerator.generate();
            w.setPropertyValue("id", id);
        }
        if (id != null) {
            table(entity.getClass()).put(String.valueOf(id), entity);
        }
        if (entity instanceof Form) {
            Form form = (Form) entity;
            jdbcTemplate.update("INSERT INTO form (id, target_id, name, tenant_key) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE"
                    + " target_id = VALUES(target_id), name = VALUES(name), tenant_key = VALUES(tenant_key), delete_type = 0",
                    form.getId(), form.getTargetId(), form.getName(), form.getTenantKey());
        } else if (entity instanceof FormField) {
            FormField field = (FormField) entity;
            jdbcTemplate.update("INSERT INTO form_field (id, form_id, sub_form_id, title, component_key, data_key, column_name,"
                    + " other_properties, show_order, delete_type, tenant_key) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY"
                    + " UPDATE form_id = VALUES(form_id), sub_form_id = VALUES(sub_form_id), title = VALUES(title), component_key ="
                    + " VALUES(component_key), data_key = VALUES(data_key), column_name = VALUES(column_name), other_properties ="
                    + " VALUES(other_properties), show_order = VALUES(show_order), delete_type = VALUES(delete_type)",
                    field.getId(), field.getFormId(), field.getSubFormId(), field.getTitle(), field.getComponentKey(), field.getDataKey(),
                    field.getColumnName(), field.getOtherProperties(), field.getShowOrder() == null ? 0 : field.getShowOrder(),
                    field.getDeleteType(), field.getTenantKey());
        } else if (entity instanceof FormLayoutMultiple) {
            FormLayoutMultiple layout = (FormLayoutMultiple) entity;
            Form form = layout.getForm() == null ? null : get(Form.class, layout.getForm().getId());
            jdbcTemplate.update("INSERT INTO form_layout_multiple (id, form_id, name, is_default, is_sys, tenant_key) VALUES (?, ?, ?, ?, ?, ?)"
                    + " ON DUPLICATE KEY UPDATE form_id = VALUES(form_id), name = VALUES(name), is_default = VALUES(is_default),"
                    + " is_sys = VALUES(is_sys), tenant_key = VALUES(tenant_key)", layout.getId(),
                    layout.getForm() == null ? null : layout.getForm().getId(), layout.getName(), layout.isDefault() ? 1 : 0,
                    layout.getIsSys() == null ? null : layout.getIsSys() ? 1 : 0, form == null ? null : form.getTenantKey());
        } else if (entity instanceof FormTable) {
            FormTable table = (FormTable) entity;
            jdbcTemplate.update("REPLACE INTO form_table (id, form_id, table_name, table_type, tenant_key) VALUES (?, ?, ?, ?, ?)",
                    table.getId(), table.getForm() == null ? null : table.getForm().getId(), table.getTableName(),
                    table.getTableType() == null ? null : table.getTableType().name(),
                    table.getForm() == null ? null : table.getForm().getTenantKey());
        } else if (entity instanceof FormTableField) {
            FormTableField tableField = (FormTableField) entity;
            jdbcTemplate.update("INSERT INTO form_table_field (id, form_field_id, form_table_id, column_name, system_field, tenant_key)"
                    + " VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE form_field_id = VALUES(form_field_id), form_table_id ="
                    + " VALUES(form_table_id), column_name = VALUES(column_name), system_field = VALUES(system_field), tenant_key ="
                    + " VALUES(tenant_key)", tableField.getId(), tableField.getFormField() == null ? null : tableField.getFormField().getId(),
                    tableField.getFormTableId(), tableField.getColumnName(),
                    tableField.getSystemField() == null ? null : tableField.getSystemField() ? 1 : 0, tableField.getTenantKey());
        }
        return entity;
    }

    public <T> void putAll(Collection<T> entities) {
        if (entities != null) {
            entities.forEach(this::put);
        }
    }

    public <T> T get(Class<T> type, Object id) {
        return id == null ? null : type.cast(table(type).get(String.valueOf(id)));
    }

    public <T> List<T> list(Class<T> type, Collection<?> ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        return ids.stream().map(id -> get(type, id)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** The entities of the type whose property has the value (none when the type has no such property). */
    public <T> List<T> where(Class<T> type, String name, Object value) {
        return table(type).values().stream().filter(e -> value != null && Objects.equals(String.valueOf(value), String.valueOf(property(e, name))))
                .map(type::cast).collect(Collectors.toList());
    }

    public <T> List<T> all(Class<T> type) {
        return table(type).values().stream().map(type::cast).collect(Collectors.toList());
    }

    public void remove(Class<?> type, Object id) {
        if (id != null) {
            Object entity = table(type).remove(String.valueOf(id));
            if (entity != null) {
                removed.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(String.valueOf(id), entity);
            }
            if (type == Form.class) {
                jdbcTemplate.update("UPDATE form SET delete_type = 1 WHERE id = ?", id);
            }
        }
    }

    /**
     * Takes a removed entity out of the trash: restored, it is kept again (a form's row live again); else it is gone for
     * good (a form's or field's row marked 3). Answers it, or null when none of the id was removed.
     */
    public <T> T takeRemoved(Class<T> type, Object id, boolean restore) {
        Object entity = id == null ? null : removed.getOrDefault(type, Map.of()).remove(String.valueOf(id));
        if (entity == null || restore) {
            return type.cast(put(entity));
        }
        if (type == Form.class || type == FormField.class) {
            jdbcTemplate.update("UPDATE " + (type == Form.class ? "form" : "form_field") + " SET delete_type = 3 WHERE id = ?", id);
        }
        return type.cast(entity);
    }

    public void removeAll(Class<?> type, Collection<?> ids) {
        if (ids != null) {
            ids.forEach(id -> remove(type, id));
        }
    }
}
