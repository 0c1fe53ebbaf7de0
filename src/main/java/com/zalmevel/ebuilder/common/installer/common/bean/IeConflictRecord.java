package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class IeConflictRecord {
    private Object tableName;

    private Object dataId;

    private Object conflictType;

    private Object columnName;
}
