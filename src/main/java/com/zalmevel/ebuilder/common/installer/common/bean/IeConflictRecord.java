/*
 * Lombok @Data describing one data conflict: where it is, its kind and operation, and the target
 * data.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class IeConflictRecord {
    private String tableName;

    private String dataId;

    private String conflictType;

    private String columnName;

    private String operateType;
    private String targetData;
}
