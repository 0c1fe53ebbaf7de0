/*
 * Names two object kinds, APP and PAGE, with no further data.
 */
package com.zalmevel.ebuilder.common.enums;

public enum ObjType {
    APP, PAGE;
}
