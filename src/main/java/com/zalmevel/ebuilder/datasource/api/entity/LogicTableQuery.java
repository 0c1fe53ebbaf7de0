package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lookup of a logic table: its id, the fields the query needs (field to whether it is used) and
 * the query itself; the last two may be null.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogicTableQuery {

    /**
     * The all-args constructor takes tableId, fieldMap and queryDto in this order, so keep the
     * field order.
     */
    private String tableId;

    private Map<String, Boolean> fieldMap;

    private QueryDto queryDto;
}
