/*
 * Distinguishes two resource kinds: forms and pages.
 */
package com.zalmevel.ebuilder.common.module.app.enums;

/**
 * 资源类型
 */
public enum ResourceType {
    FORM,
    PAGE
}
