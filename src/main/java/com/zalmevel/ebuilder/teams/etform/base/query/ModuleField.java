/*
 * Serializable Lombok data holder for one field of a module. All its members are wrapper or
 * reference types with no defaults, so any of them can be null.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import lombok.Data;

/**
 * A field of a form module as queries and browsers describe it.
 */
@Data
public class ModuleField implements Serializable {

    /**
     * Kept fixed at 1 so that Java serialization accepts stored forms of this class after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String fieldId;

    private String fieldColumn;

    private String fieldType;

    private String refObj;

    private String fieldName;

    private Boolean multiSelect;

    private String fileldRelModule;

    private String fieldSourceId;

    private String fieldSourceType;

    private Long id;

    private Long objId;

    private String objShowName;

    private String optionType;

    private Boolean conditionMultiSelect;

    private String usableCompareTypes;

    private String subFieldIds;

    private Integer number;

    private String componentKey;

    /**
     * config holds a fastjson JSONObject and configString a separate String; nothing in this class
     * keeps the two in step.
     */
    private JSONObject config;

    private String configString;

    private String dataKey;

    private String columnName;
}
