/*
 * Lombok @Data locating one replaced value: table, field, row id and new content.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class GlobalReplaceInfo {
    private String tableName;

    private String fieldName;

    private String dataId;

    private String replacedData;
}
