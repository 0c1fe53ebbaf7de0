/*
 * Empty marker class whose annotation names two property data ids, both in DEFAULT_GROUP with
 * refresh set to "true"; the class itself has no fields or methods.
 */
package com.zalmevel.custom.configcenter.datasource;

import com.zalmevel.configcenter.custom.WeaverConfigCenter;

@WeaverConfigCenter(
        sources = {
                @WeaverConfigCenter.ConfigProperty(
                        dataId = "weaver-datasource-service-api.properties",
                        group = "DEFAULT_GROUP",refresh = "true"),
                @WeaverConfigCenter.ConfigProperty(
                        dataId = "weaver-gateway.properties",
                        group = "DEFAULT_GROUP",refresh = "true")
        }
)
public class EbuilderDataSourceConfigCenter {
}
