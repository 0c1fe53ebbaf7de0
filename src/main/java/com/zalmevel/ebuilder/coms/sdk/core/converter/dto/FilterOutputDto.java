package com.zalmevel.ebuilder.coms.sdk.core.converter.dto;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import lombok.Data;

/** Output of the condition converters: the condition tree, the group condition and the ESB condition. */
@Data
public class FilterOutputDto {

    private ConditionTreeDto conditionTreeDto;

    private ConditionTreeDto groupConditionDto;

    /**
     * The condition as text for ESB, alongside the two condition trees.
     */
    private String esbCondition;
}
