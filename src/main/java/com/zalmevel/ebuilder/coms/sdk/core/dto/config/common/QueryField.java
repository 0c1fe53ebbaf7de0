package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/** A field of a component dataset as the component config holds it. */
@Data
public class QueryField {

    private String id;

    private String name;

    private String text;

    private String shortKey;

    private String type;

    private String compType;

    private String objId;

    private String multiSelect;

    private Boolean mainField;

    private Boolean mainPrimaryKey;

    /** A field only the front end shows (no column of the dataset). */
    private Boolean frontField;

    /** Sort direction of an order field (asc / desc). */
    private String orderType;

    private Map<String, Object> config = new HashMap<>();

    /** The field from its config map. */
    public static QueryField fromMap(Map<String, Object> map) {
        // A JSON round trip drops keys that match no member. config stays an empty map unless the
        // input holds one. A null map gives null.
        return map == null ? null : JSON.parseObject(JSON.toJSONString(map), QueryField.class);
    }

    /** The field as a query field of the data service. */
    public QueryFieldDto toQueryField() {
        // Uses the data service's key names; shortKey goes to "fieldAlisa". text, compType,
        // multiSelect, frontField, orderType and config are not passed on. fastjson leaves null
        // values out, so the DTO keeps its own defaults for them.
        Map<String, Object> dto = new HashMap<>();
        dto.put("fieldId", id);
        dto.put("fieldName", name);
        dto.put("fieldAlisa", shortKey);
        dto.put("fieldType", type);
        dto.put("objId", objId);
        dto.put("mainField", mainField);
        dto.put("mainPrimaryKey", mainPrimaryKey);
        return JSON.parseObject(JSON.toJSONString(dto), QueryFieldDto.class);
    }
}
