package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class IeConflictRecord {
    private Object tableName;

    private Object dataId;

    private CharSequence conflictType;

    private Object columnName;
}
