/*
 * An empty class whose WeaverConfigCenter annotation names one properties source by data ID and
 * group.
 */
package com.zalmevel.custom.configcenter.ebuilder;

import com.zalmevel.configcenter.custom.WeaverConfigCenter;

/**
 * The refresh attribute takes the string "true", not a boolean.
 */
@WeaverConfigCenter(sources = {
        @WeaverConfigCenter.ConfigProperty(dataId = "weaver-ebuilder-tenant.properties", group = "DEFAULT_GROUP", refresh = "true")
})
public class EbuilderTenantConfigCenter {
}
