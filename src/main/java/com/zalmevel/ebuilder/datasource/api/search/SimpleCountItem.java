package com.zalmevel.ebuilder.datasource.api.search;

import com.zalmevel.teams.domain.EntityType;
import lombok.Data;

/**
 * The number of search hits in one module.
 */
@Data
public class SimpleCountItem {

    private EntityType module;

    /**
     * Primitive long, so an unset count reads as 0.
     */
    private long count;
}
