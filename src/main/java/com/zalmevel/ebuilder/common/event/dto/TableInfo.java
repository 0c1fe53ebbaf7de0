/*
 * Carries a changed table's source type, group, id and app as one event payload.
 */
package com.zalmevel.ebuilder.common.event.dto;

import lombok.Data;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

@Data
public class TableInfo {
    private SourceType sourceType;

    private String groupId;

    private String id;

    private String appId;
}
