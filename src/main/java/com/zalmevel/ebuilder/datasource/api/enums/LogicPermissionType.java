/*
 * An enum with no constants, so no value of it exists.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum LogicPermissionType {
    ;
}
