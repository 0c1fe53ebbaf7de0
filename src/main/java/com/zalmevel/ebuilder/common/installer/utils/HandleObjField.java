package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.ebuilder.common.util.Util;
import org.springframework.stereotype.Component;

import java.util.Map;

/**
 * Form (object) fields during an import: the new ids of imported fields and the marks of imported forms.
 */
@Component
public class HandleObjField {

    /** Tables whose id maps hold field ids, in the order they are looked in. */
    private static final String[] FIELD_TABLES = {"form_field", "panel_field", "complex_field"};

    /** A form of an app of type 2 (third-party app) is marked as created by third-party import. */
    public void handle(String tenantKey, String name, Map<String, Object> obj, Map<String, Map<Object, Object>> idMap,
                       String importType) {
        // No app is passed, so a form is never marked through this overload.
        handle(tenantKey, name, obj, null, idMap, importType, false);
    }

    public void handle(String tenantKey, String name, Map<String, Object> obj, Map<String, Object> app,
                       Map<String, Map<Object, Object>> idMap, String importType, Boolean isUpdate) {
        // Only the app type decides; the tenant, name, id map, import type and update flag are not
        // used here.
        if (obj != null && app != null && "2".equals(Util.null2String(app.get("app_type")))) {
            obj.put("form_create_way", "thirdPartyImportCreate");
        }
    }

    /** The new id of a field (from the field tables' id maps); the old id where it was not imported. */
    public Long getNewFieldId(Map<String, Map<Object, Object>> idMap, Long fieldId) {
        if (idMap == null || fieldId == null) {
            return fieldId;
        }
        for (String table : FIELD_TABLES) {
            Map<Object, Object> ids = idMap.get(table);
            if (ids == null) {
                continue;
            }
            // Id maps may hold Long or String keys: the Long key is tried first, then its string
            // form (e.g. 42L, then "42").
            Object newId = ids.containsKey(fieldId) ? ids.get(fieldId) : ids.get(String.valueOf(fieldId));
            // A key present with a null value counts as not mapped, and the next table is looked
            // in.
            if (newId != null) {
                // The first table in FIELD_TABLES order that maps the id wins.
                return Util.getLongValue(newId);
            }
        }
        return fieldId;
    }
}
