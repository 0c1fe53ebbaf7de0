// Stand-in for the platform's operation-log (elog) library: column types of log tables.
package com.zalmevel.common.elog.dto;

public enum DataTypeEnum {
    BIGINT, INT, VARCHAR, TEXT, DATETIME
}
