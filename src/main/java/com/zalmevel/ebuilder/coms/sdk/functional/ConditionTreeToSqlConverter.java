package com.zalmevel.ebuilder.coms.sdk.functional;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

/** Turns one leaf of a condition tree into an SQL condition (null or blank: no condition). */
@FunctionalInterface
public interface ConditionTreeToSqlConverter {

    /**
     * Being a functional interface, a lambda over one leaf is enough for a converter.
     */
    String convert(ConditionTreeDto conditionTreeDto);
}
