// Stand-in for MultilangsetBaseController2 of the platform common library (common.i18n) (not in this repository); members as the parts use them.
// The "globe" multi-language setting of one text: its translations per language, kept by I18nMultilangsetUtil.
package com.zalmevel.common.i18n.multilangset.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;

import java.util.HashMap;
import java.util.Map;

public class MultilangsetBaseController2 {

    /**
     * The translations of one text: params name the field ("tableField" or "field") and the target ("targetId" or "id");
     * answers those with "data" (language id to text).
     */
    public WeaResult<Map> getData(String module, String secModule, Map<String, Object> params) {
        Map<String, Object> p = params == null ? new HashMap<>() : params;
        String field = field(secModule, p);
        Object targetId = target(p);
        Map<String, Object> result = new HashMap<>();
        result.put("tableField", field);
        result.put("targetId", targetId);
        result.put("data", I18nMultilangsetUtil.getMultilangsetData(module, field, targetId));
        return WeaResult.success(result);
    }

    /** Saves the translations sent as JSON: field and target as for getData, "data" (language id to text). */
    public WeaResult<Map> saveData(String module, String secModule, String jsonData) {
        JSONObject json = jsonData == null || jsonData.trim().isEmpty() ? new JSONObject() : JSON.parseObject(jsonData);
        String field = field(secModule, json);
        Object targetId = target(json);
        Map<String, String> texts = new HashMap<>();
        JSONObject data = json.getJSONObject("data");
        if (data != null) {
            data.forEach((lang, text) -> texts.put(lang, text == null ? null : String.valueOf(text)));
        }
        I18nMultilangsetUtil.saveMultilangsetData(module, field, targetId, texts);
        Map<String, Object> result = new HashMap<>();
        result.put("tableField", field);
        result.put("targetId", targetId);
        result.put("data", I18nMultilangsetUtil.getMultilangsetData(module, field, targetId));
        return WeaResult.success(result);
    }

    private static String field(String secModule, Map<String, Object> p) {
        Object field = p.get("tableField") != null ? p.get("tableField") : p.get("field");
        return field == null ? secModule : String.valueOf(field);
    }

    private static Object target(Map<String, Object> p) {
        Object id = p.get("targetId") != null ? p.get("targetId") : p.get("id");
        return id == null ? null : String.valueOf(id);
    }
}
