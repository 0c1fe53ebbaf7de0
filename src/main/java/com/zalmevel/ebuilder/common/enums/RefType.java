/*
 * Declares no constants, so values() returns an empty array.
 */
package com.zalmevel.ebuilder.common.enums;

public enum RefType {
    ;
}
