package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A SQL function to check against a table (sourceId) of a data-source group.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FuncParamsEntity {

    private String sourceId;

    private String functionSql;

    private String groupId;
}
