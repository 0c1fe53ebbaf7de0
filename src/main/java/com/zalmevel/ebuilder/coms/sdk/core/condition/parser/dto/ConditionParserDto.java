package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Input of the parsing of filter form items: the items, the dataset fields and the values passed in. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConditionParserDto {

    /**
     * Builder.Default keeps commonFilters and allFields as empty lists when the builder leaves
     * them out. fieldFilter and searchType have no default and can be null.
     */
    private Dataset dataset;

    /** The filter form items (common filters) to parse. */
    @Builder.Default
    private List<Map<String, Object>> commonFilters = new ArrayList<>();

    /** All fields of the dataset. */
    @Builder.Default
    private List<Map<String, Object>> allFields = new ArrayList<>();

    /** Values passed for fields (by field name). */
    private Map<String, String> fieldFilter;

    /** Kind of the filter form (searchConditions, commonSearchType...). */
    private String searchType;

    /** The values are parsed for display (true) or for the query (false). */
    private boolean usageToShow;
}
