/*
 * Enum with no constants; the lone semicolon ends an empty constant list.
 */
package com.zalmevel.ebuilder.form.entity.escene.enums;

public enum EsceneRuleTypeEnum {
    ;
}
