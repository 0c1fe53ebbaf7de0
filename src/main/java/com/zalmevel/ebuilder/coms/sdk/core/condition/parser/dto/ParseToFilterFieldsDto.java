package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/** Input of turning the filter form items of a component (config key filtersName) into search conditions. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ParseToFilterFieldsDto {

    private LayoutComponentEntity layoutComponentEntity;

    /**
     * The key in the component config under which the filter form items are read.
     */
    private String filtersName;

    private Dataset dataset;

    /**
     * Values passed for fields, keyed by field name.
     */
    private Map<String, String> fieldFilter;
}
