package com.zalmevel.ebuilder.coms.ei.tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up, inside one installed application, the form objects, pages, fields and form searches
 * that tagged template components refer to, so their placeholder ids can be replaced.
 */
@Component
public class TagUtil {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** Id of the form object of the application whose table or name is the tag; "" when none. */
    public String getObjsByTag(Long appId, String tag, String tenantKey, String groupKey) {
        // The tag may be the table name or the object name. With several matches the lowest id
        // wins (order by id).
        List<Object> ids = jdbcTemplate.queryForList(
                "select id from ebdf_obj where app_id = ? and tenant_key = ? and delete_type = 0"
                        + " and (table_name = ? or obj_name = ?) order by id",
                Object.class, appId, tenantKey, tag, tag);
        return ids.isEmpty() || ids.get(0) == null ? "" : ids.get(0).toString();
    }

    /** The pages of the application (id, name). */
    public List<Map<String, Object>> getPages(Long appId, String tenantKey, String groupKey) {
        return jdbcTemplate.queryForList(
                "select id, name from ebdp_page where app_id = ? and tenant_key = ? and delete_type = 0",
                appId, tenantKey);
    }

    /** The table of a form object with its fields ({id, config: {columnName}}). */
    public List<Map<String, Object>> getFields(String objId, String appId, Long employeeId, String tenantKey) {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select id, field_name from ebdf_field where obj_id = ? and tenant_key = ? and delete_type = 0",
                objId, tenantKey);
        // When the object has no live fields, the result is an empty list rather than a table
        // without fields.
        if (rows.isEmpty()) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> config = new HashMap<>();
            config.put("columnName", row.get("field_name"));
            Map<String, Object> field = new HashMap<>();
            field.put("id", row.get("id"));
            field.put("config", config);
            fields.add(field);
        }
        // The result holds one table, {id, fields: [{id, config: {columnName}}]}.
        Map<String, Object> table = new HashMap<>();
        table.put("id", objId);
        table.put("fields", fields);
        List<Map<String, Object>> tables = new ArrayList<>();
        tables.add(table);
        return tables;
    }

    /** The searches (filters) of the lists of a form object (id, name). */
    public List<Map<String, Object>> getFormSearches(String objId, String tenantKey, String groupKey, String appId) {
        // The filters of every list of the object are returned, joined through ebdf_list.
        return jdbcTemplate.queryForList(
                "select f.id, f.name from ebdf_list_filter f join ebdf_list l on l.id = f.list_id"
                        + " where l.obj_id = ? and f.tenant_key = ? and f.delete_type = 0",
                objId, tenantKey);
    }
}
