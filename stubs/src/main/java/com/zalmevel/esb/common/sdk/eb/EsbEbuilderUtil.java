// Stand-in for EsbEbuilderUtil of the ESB (integration bus) SDK (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.eb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Form data as the integration bus takes it: one JSON object per record, the values by field id. */
public class EsbEbuilderUtil {
    public static List<JSONObject> dealJsonData(List<Field> fields, Map<String, List<FieldValue>> valuesByDataId, String tableType) {
        List<JSONObject> result = new ArrayList<>();
        if (valuesByDataId == null) {
            return result;
        }
        for (Map.Entry<String, List<FieldValue>> e : valuesByDataId.entrySet()) {
            JSONObject row = new JSONObject(true);
            row.put("id", e.getKey());
            row.put("tableType", tableType);
            if (e.getValue() != null) {
                for (FieldValue v : e.getValue()) {
                    if (v.getFieldId() != null) {
                        // the form service puts a value in fieldValue (a text area's in fieldTextValue, a select's option ids
                        // in fieldOptionId); content is never filled
                        row.put(String.valueOf(v.getFieldId()), v.getFieldValue() != null ? v.getFieldValue()
                                : v.getFieldTextValue() != null ? v.getFieldTextValue() : v.getFieldOptionId());
                    }
                }
            }
            result.add(row);
        }
        return result;
    }
}
