/*
 * Row of ds_table_permission_relation: a table id within a group and source type, with creation
 * and update times.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.util.Date;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import lombok.Data;

@Data
public class DsTablePermissionRelation {
    private Long id;

    private String tableId;

    private Date createTime;

    private String groupId;

    private SourceType sourceType;

    private Date updateTime;
}
