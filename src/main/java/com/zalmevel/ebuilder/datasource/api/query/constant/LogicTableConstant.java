/*
 * Defines three string constants naming usage kinds: all, list and chart.
 */
package com.zalmevel.ebuilder.datasource.api.query.constant;

import java.io.Serializable;

public class LogicTableConstant implements Serializable {
    public static final String LOGIC_TABLE_USAGE_ALL = "all";
    public static final String LOGIC_TABLE_USAGE_LIST = "list";
    public static final String LOGIC_TABLE_USAGE_CHART = "chart";
}
