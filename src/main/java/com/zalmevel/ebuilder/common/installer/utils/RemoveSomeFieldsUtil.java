/*
 * Strips the serial_no column from the rows of form-related tables in an installer context's data.
 * The context holds its data map as a JSON string keyed by table name, with each table holding a
 * list of row maps. The string is parsed, the rows of tables listed in fieldsToBeRemoveMap lose
 * the mapped column, and the result is serialized back onto the context.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

@Deprecated
public class RemoveSomeFieldsUtil {

    /**
     * Lists each table both under a backquoted schema-qualified name and under its bare name, so
     * rows match whichever form the data map uses as its key; every entry maps to serial_no.
     */
    private static final Map<String, String> fieldsToBeRemoveMap = new HashMap<String, String>() {{
        put("`ebuilder_form`.`form`", "serial_no");
        put("`ebuilder_form`.`form_field`", "serial_no");
        put("`ebuilder_form`.`formdata`", "serial_no");
        put("`ebuilder_form`.`formdata_detail`", "serial_no");
        put("`ebuilder_form`.`field_authority`", "serial_no");
        put("`ebuilder_form`.`field_option`", "serial_no");
        put("`ebuilder_form`.`form_field_language`", "serial_no");
        put("`ebuilder_form`.`form_permission`", "serial_no");
        put("`ebuilder_form`.`formdata_option`", "serial_no");
        put("`ebuilder_form`.`formdata_serial`", "serial_no");
        put("`ebuilder_form`.`formdata_text`", "serial_no");
        put("`ebuilder_form`.`formlabel_link`", "serial_no");
        put("`ebuilder_form`.`sub_form`", "serial_no");
        put("`ebuilder_form`.`complex_field`", "serial_no");


        put("form", "serial_no");
        put("form_field", "serial_no");
        put("formdata", "serial_no");
        put("formdata_detail", "serial_no");
        put("field_authority", "serial_no");
        put("field_option", "serial_no");
        put("form_field_language", "serial_no");
        put("form_permission", "serial_no");
        put("formdata_option", "serial_no");
        put("formdata_serial", "serial_no");
        put("formdata_text", "serial_no");
        put("formlabel_link", "serial_no");
        put("sub_form", "serial_no");
        put("complex_field", "serial_no");

    }};

    public static void remove(EbuilderInstallerContext installerContext) {
        Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) JSONObject.parse(installerContext.getDataMap());
        // A null or empty data map leaves the context untouched, without re-serializing.
        if (MapUtils.isEmpty(dataMap)) {
            return;
        }

        for (String key : dataMap.keySet()) {
            // Tables that are not in the map keep all their columns.
            if (!fieldsToBeRemoveMap.containsKey(key)) {
                continue;
            }

            for (Map<String, Object> data : dataMap.get(key)) {
                String fieldName = fieldsToBeRemoveMap.get(key);
                // Rows without the column are skipped, and the other rows are changed in place
                // within the parsed structure.
                if (data.containsKey(fieldName)) {
                    data.remove(fieldName);
                }
            }
        }

        // Writing back is needed because the edits exist only in the parsed structure, not in the
        // context's original string.
        installerContext.setDataMap(JSONObject.toJSONString(dataMap));
    }
}
