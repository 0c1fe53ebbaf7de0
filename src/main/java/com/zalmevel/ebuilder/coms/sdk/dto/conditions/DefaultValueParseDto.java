package com.zalmevel.ebuilder.coms.sdk.dto.conditions;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/** One filter form item being parsed: the item (common filter), its field and the value passed for it. */
@Data
@NoArgsConstructor
public class DefaultValueParseDto {

    private Dataset dataset;

    private String compId;

    /** The filter form item. */
    private Map<String, Object> commonFilter;

    /** The dataset field of the item. */
    private Map<String, Object> currentField;

    private boolean usageToShow;

    /** The value passed for the field (URL / field filter). */
    private String fieldFilterValue;

    /**
     * compId and fieldFilterValue stay null here; callers set them afterwards when they need them.
     */
    public DefaultValueParseDto(Dataset dataset, Map<String, Object> commonFilter, Map<String, Object> currentField, boolean usageToShow) {
        this.dataset = dataset;
        this.commonFilter = commonFilter;
        this.currentField = currentField;
        this.usageToShow = usageToShow;
    }

    /** The default settings of the item ("listFilterDefaultSets" of the item). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getListFilterDefaultSets() {
        // Null when there is no item or the entry is not a map, so callers test for null instead
        // of meeting a cast error.
        Object value = commonFilter == null ? null : commonFilter.get("listFilterDefaultSets");
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** The option sets of the item ("listFilterSets" of its default settings). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getListFilterSets() {
        Map<String, Object> defaultSets = getListFilterDefaultSets();
        Object value = defaultSets == null ? null : defaultSets.get("listFilterSets");
        // Null when the default settings are missing or hold no list; the elements of the list are
        // not checked to be maps.
        return value instanceof List ? (List<Map<String, Object>>) value : null;
    }
}
