package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

import java.util.List;

/**
 * The search configuration of a list with its multilingual filters and groups, the filter group
 * layout and the switches of the search area.
 */
@Data
public class SearchFilterEntityMul {

    private Long objId;

    private Long listId;

    private String fixedCol;

    private Integer fixedColCount;

    private String commonSearchType;

    /**
     * Quick filters keep the plain ListFilterEntity, while common and group filters take the
     * multilingual types.
     */
    private List<ListFilterEntity> quickFilters;

    private List<ListFilterEntityMul> commonFilters;

    private List<ListGroupEntityMul> groupFilters;

    private String commonFilterGroupsJson;

    private String hideFilterField;

    private String noneOfShow;

    private Integer searchRelationEnable;

    private Integer manualFilter;

    private Integer needOtherCustom;

    /**
     * An array, unlike the other lists; null when unset.
     */
    private String[] hiddenFieldsForOther;
}
