/*
 * Defines four table-type names as String constants. Compare values against them with equals,
 * since == only matches the identical String object.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

public class TableType {
    public static final String virtual = "virtual";
    public static final String physical = "physical";
    /**
     * 关系设计
     */
    public static final String vform = "vform";
    /**
     * 共享引用
     */
    public static final String shared = "shared";
}
