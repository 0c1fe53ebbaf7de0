package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import lombok.Data;

import java.util.List;

/** One search (filter form) condition: its fields, compare function and value. */
@Data
public class FilterListFilter {

    private String id;

    /** Id of the filter component the condition comes from. */
    private String conditionComId;

    /** "and" / "or" between this condition and the others. */
    private String conditionType;

    /** "and" / "or" between the fields of this condition. */
    private String fieldRelation;

    /** "field", "classification", "custom"... */
    private String dataType;

    /** "normal" or a custom config type. */
    private String configType;

    /**
     * The condition's function; each FilterField has its own funcType as well.
     */
    private String funcType;

    private Object objValue;

    private Boolean useConfig;

    /**
     * Joined by fieldRelation. There is no default list, so this may be null.
     */
    private List<FilterField> filterFields;
}
