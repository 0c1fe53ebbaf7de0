/*
 * Lists the column types the installer handles, each flagged by whether it accepts a range suffix:
 * VARCHAR, DECIMAL, FLOAT and DOUBLE do, and the rest don't.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

public enum CommonColumnTypeEnum {
    /** 允许补充范围 */
    VARCHAR(true),
    /** 不允许补充范围 */
    TINYINT(false),
    INT(false),
    BIGINT(false),
    /** 允许补充范围 */
    DECIMAL(true),
    FLOAT(true),
    DOUBLE(true),
    /** 不允许补充范围 */
    TEXT(false),
    MEDIUM_TEXT(false),
    LONG_TEXT(false),
    DATE(false),
    TIME(false),
    DATETIME(false);

    private final boolean allowSuffix;

    public boolean isAllowSuffix() {
        return allowSuffix;
    }

    CommonColumnTypeEnum(boolean allowSuffix) {
        this.allowSuffix = allowSuffix;
    }
}
