package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class DsMarkServiceRelation {
    private String application;

    private String applicationMarkName;

    private String id;

    private Boolean interfaceDataMark;

    private String route;

    private Boolean serviceMark;

    private String servicePrefix;

    private Boolean tableDataMark;
}
