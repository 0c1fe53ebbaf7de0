/*
 * Maps each column type constant to a type name string and a numeric code, which runs from 1 to 7
 * in declaration order.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum ColumnTypeNameEnum {
    /**
     * 字符串
     */
    VARCHAR("VARCHAR", 1),
    /**
     * 整型
     */
    INT("INT", 2),
    /**
     * 浮点型
     */
    DECIMAL("DECIMAL", 3),
    /**
     * 时间 HH:mm
     */
    TIME("TIME", 4),
    /**
     * 日期 yyyy-MM-dd
     */
    DATE("DATA", 5),
    /**
     * 日期 yyyy-MM-dd HH:mm
     */
    DATETIME("DATETIME", 6),
    /**
     * mysql Boolean转TinyInt
     */
    TINYINT("TINYINT", 7);

    private String name;
    private int code;

    ColumnTypeNameEnum(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Enum constants are single shared instances, so these setters change the name or code that
     * every caller in the running JVM sees.
     */
    public void setName(String name){
        this.name = name;
    }

    public void setCode(int code){
        this.code = code;
    }

    /**
     * Scans values() in order and returns the first constant whose code matches, or null when none
     * does; for example, 6 gives DATETIME and 0 gives null.
     */
    private ColumnTypeNameEnum getColumnTypeNameEnumByCode(int code) {
        ColumnTypeNameEnum[] values = ColumnTypeNameEnum.values();
        for (ColumnTypeNameEnum value : values) {
            if (value.code == code) {
                return value;
            }
        }

        return null;
    }
}
