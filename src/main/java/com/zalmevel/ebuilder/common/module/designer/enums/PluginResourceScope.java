/*
 * Plugin resource scope with one constant, BACKEND_ONLY.
 */
package com.zalmevel.ebuilder.common.module.designer.enums;

public enum PluginResourceScope {
    BACKEND_ONLY;
}
