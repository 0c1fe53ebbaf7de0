/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchConditionItemType, written from its callers in this repository.
 */
package com.zalmevel.common.component.search.item;

public enum WeaSearchConditionItemType {
    INPUT, SELECT, BROWSER, DATEPICKER, CHECKBOX, CUSTOM, RADIO, DATETIMEPICKER, TIMEPICKER, PLUGIN, SHAREBROWSER
}
