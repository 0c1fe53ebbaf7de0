package com.zalmevel.ebuilder.teams.etform.base.query;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

/**
 * A field of a module (form object) as the query layer sees it; the form client's ModuleField extends it.
 */
@Data
public class ModuleField {

    private Long id;

    private Long objId;

    private String objShowName;

    private String fieldId;

    private String fieldName;

    private String fieldColumn;

    private String columnName;

    private String fieldType;

    private String componentKey;

    private Integer number;

    private Boolean multiSelect;

    private Boolean conditionMultiSelect;

    private JSONObject config;

    private String configString;

    private String dataKey;

    private String refObj;

    private String fileldRelModule;

    private String fieldSourceId;

    private String fieldSourceType;

    private String optionType;

    private String usableCompareTypes;

    private String subFieldIds;
}
