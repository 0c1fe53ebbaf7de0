/*
 * Forwards chart-component checks unchanged to the shared ComponentUtil in the common util
 * package.
 */
package com.zalmevel.ebuilder.coms.sdk.util;

/**
 * @deprecated 应统一使用 com.zalmevel.ebuilder.common.util.ComponentUtil
 */
@Deprecated
public class ComponentUtil {
    public static boolean isChartComponent(String componentName) {
        return com.zalmevel.ebuilder.common.util.ComponentUtil.isChartComponent(componentName);
    }
}
