/*
 * Enumerates the two page creation sources, CHAT and FROM_CONFIG_TMPL.
 */
package com.zalmevel.ebuilder.common.module.page.enums;

public enum CreateType {
    CHAT,
    FROM_CONFIG_TMPL
}
