/*
 * Lombok @Data options of a group listing: source kind, app, dynamic parameters, whether SQL data
 * sets show.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import lombok.Data;

@Data
public class GroupQuery {
    private DynamicParamDto dynamicParamDto;

    private Boolean showSqlDataset;

    private SourceType sourceType;

    private String appId;
}
