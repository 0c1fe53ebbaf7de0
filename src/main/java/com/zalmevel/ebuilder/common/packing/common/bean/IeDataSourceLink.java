/*
 * Link from a service field to a data source, naming the group, table and fields involved, plus
 * the source type and data.
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class IeDataSourceLink {
    private String serviceName;

    private String fieldName;

    private String data;

    private String groupId;

    private String sourceType;

    private String groupFieldName;

    private String tableFieldName;

    private String tableId;
    private String tableName;
}
