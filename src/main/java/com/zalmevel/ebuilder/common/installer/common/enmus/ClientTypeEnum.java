/*
 * Enum with no constants, so it has no values to use.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

public enum ClientTypeEnum {
    ;
}
