/*
 * Visibility scope with two levels: PERSONAL and TENANT.
 */
package com.zalmevel.ebuilder.common.module.designer.enums;

public enum VisibleScope {
    PERSONAL, TENANT;
}
