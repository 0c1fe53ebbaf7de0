/*
 * Names two operation kinds, EDIT and VIEW, with no further data.
 */
package com.zalmevel.ebuilder.common.enums;

public enum OptType {
    EDIT, VIEW;
}
