package com.zalmevel.ebuilder.common.event.dto;

import lombok.Data;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

@Data
public class TableInfo {
    // AUTOFILLED
    private SourceType sourceType;

    private String groupId;
}
