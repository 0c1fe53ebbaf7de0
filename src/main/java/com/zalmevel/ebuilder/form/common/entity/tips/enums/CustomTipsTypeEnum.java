/*
 * Declares an enum with no constants, so values() returns an empty array.
 */
package com.zalmevel.ebuilder.form.common.entity.tips.enums;

public enum CustomTipsTypeEnum {
    ;
}
