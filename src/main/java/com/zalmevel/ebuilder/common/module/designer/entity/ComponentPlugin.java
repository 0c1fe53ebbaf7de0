/*
 * A component plugin record: name, resource package, resource type and scope, an enabled flag and
 * an order. Plugins are made comparable so that lists of them can be sorted by that order.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.PluginResourceScope;

import lombok.Data;

@Data
public class ComponentPlugin extends BaseEntity implements Comparable<ComponentPlugin> {
    private String pluginName;

    private String resourcePackage;

    private String resourceType;

    private PluginResourceScope resourceScope;

    private Boolean enabled;

    private Integer pluginOrder;

    /** Plugins sort by pluginOrder (none last). */
    @Override
    public int compareTo(ComponentPlugin other) {
        // A null order counts as Integer.MAX_VALUE, so orders 3, null and 1 sort as 1, 3, null. A
        // plugin whose order is exactly MAX_VALUE ties with one that has none.
        int a = pluginOrder == null ? Integer.MAX_VALUE : pluginOrder;
        int b = other.pluginOrder == null ? Integer.MAX_VALUE : other.pluginOrder;
        // Integer.compare avoids the overflow that subtracting MAX_VALUE from a negative order
        // would cause.
        return Integer.compare(a, b);
    }
}
