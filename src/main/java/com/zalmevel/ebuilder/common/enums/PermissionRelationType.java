/*
 * Holds a single permission relation kind, with no fields or methods.
 */
package com.zalmevel.ebuilder.common.enums;

public enum PermissionRelationType {
    FILTERCONDITION_CUSTOMGROUP_OPTION;
}
