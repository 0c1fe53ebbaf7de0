/*
 * Row read by DsMarkServiceRelationMapper: an application, its route, service mark and prefix,
 * plus table and interface data flags.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class DsMarkServiceRelation {
    private String application;

    private String applicationMarkName;

    private Long id;

    private Boolean interfaceDataMark;

    private String route;

    private String serviceMark;

    private String servicePrefix;

    private Boolean tableDataMark;
}
