/*
 * Filter by application and id for DsMarkServiceRelationMapper.getListByCondition.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import lombok.Data;

@Data
public class DsMarkServiceCondition {
    private String application;

    private Long id;
}
