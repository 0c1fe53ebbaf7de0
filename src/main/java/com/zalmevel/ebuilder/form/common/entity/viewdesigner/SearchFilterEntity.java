package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.List;

/**
 * The search configuration of a list or view: its quick, common (advanced) and group filters and
 * the layout of the search area.
 */
@Data
public class SearchFilterEntity {

    private Long objId;

    private Long listId;

    private String fixedCol;

    private Integer fixedColCount;

    private String commonSearchType;

    private List<ListFilterEntity> quickFilters;

    private List<ListFilterEntity> commonFilters;

    private List<ListGroupEntity> groupFilters;

    /** Whether any quick, common or group filter is set. */
    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isConfigured() {
        // && binds tighter than ||, so each list counts only when non-null and non-empty; with all
        // three null or empty the answer is false. The two annotations keep this out of Jackson
        // and fastjson output.
        return quickFilters != null && !quickFilters.isEmpty()
                || commonFilters != null && !commonFilters.isEmpty()
                || groupFilters != null && !groupFilters.isEmpty();
    }
}
