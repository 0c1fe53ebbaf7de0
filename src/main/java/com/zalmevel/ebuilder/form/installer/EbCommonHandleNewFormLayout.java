/*
 * Remaps the ids in one component config of a form layout, working on a single object rather than
 * a tree. It rewrites a DataTable component's dataKey and swaps option uids through UIDMap. It
 * also hands each option's child tree to EbCommonHandleFormLayout.doSelectFieldChildOption and
 * replaces condition values found in UIDMap. It does not recurse into nested layouts, selects,
 * start or end, and it changes config in place.
 */
package com.zalmevel.ebuilder.form.installer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.installer.utils.Util;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonHandleNewFormLayout {

    @Autowired
    private EbCommonHandleFormLayout ebCommonhandleFormLayout;

    public void handle(JSONObject config, Map<String, Map<Object, Object>> idMap, Map<String, String> UIDMap) {

        Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
        // A missing formId or subFormId is read as 0.
        Long newFormId = config.getLong("formId") == null ? 0l : config.getLong("formId");
        Long newSubFormId = config.getLong("subFormId") == null ? 0l : config.getLong("subFormId");
        //处理DataTable
        if (config.containsKey("dataKey") && "DataTable".equals(Util.null2String(config.get("componentKey")))) {
            // Guarded by formId being positive but built from subFormId: with formId 12 and
            // subFormId 34 the key becomes FORM_TD_ followed by the string form of 34. A component
            // without a positive formId keeps its dataKey.
            if (newFormId != null && newFormId > 0) {
                config.put("dataKey", "FORM_TD_" + Util.null2String(newSubFormId));
            }
        }
        //新建表单 form布局relatedearchive组件选项处理
        JSONArray optionsArray = config.getJSONArray("options");
        JSONArray newoptionsArray = new JSONArray();
        if (optionsArray != null && optionsArray.size() > 0) {
            for (int i = 0; i < optionsArray.size(); i++) {
                JSONObject option = optionsArray.getJSONObject(i);
                if (option.containsKey("uid") && UIDMap.containsKey(Util.null2String(option.get("uid")))) {
                    String newUid = UIDMap.get(Util.null2String(option.get("uid")));
                    option.put("uid", newUid);
                }
                // Same child remapping as layout options, so selectionId, parent, fieldId and uid
                // of every nested child are replaced.
                ebCommonhandleFormLayout.doSelectFieldChildOption(fieldOptionMap, idMap, option, UIDMap);
                newoptionsArray.add(option);
            }
            config.put("options", newoptionsArray);
        }
        /* 条件替换id */
        JSONObject conditionObject = config.getJSONObject("condition");

        if (conditionObject != null && conditionObject.size() > 0) {
            if (conditionObject.containsKey("fields")) {
                JSONArray fields = conditionObject.getJSONArray("fields");
                if (fields != null && fields.size() > 0) {
                    for (int i = 0; i < fields.size(); i++) {
                        JSONObject field = fields.getJSONObject(i);
                        // Values are matched as strings; only those present in UIDMap are swapped,
                        // and the rest keep their position and value.
                        if (field.containsKey("values") && field.getJSONArray("values").size() > 0) {
                            JSONArray values = field.getJSONArray("values");
                            for (int j = 0; j < values.size(); j++) {
                                String v = Util.null2String(values.get(j));
                                if (UIDMap.containsKey(v)) {
                                    values.set(j, UIDMap.get(v));
                                }
                            }
                            field.put("values", values);
                        }
                    }
                }
                config.put("condition", conditionObject);
            }
        }
    }
}
