/*
 * Two bare constants with no fields or methods, compared by identity or name.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

public enum EncryptTypeEnum {
    HU_TOOL_BASE64, HU_TOOL_URL;
}
