/*
 * Registers a refreshable packing-API properties source in DEFAULT_GROUP through the
 * WeaverConfigCenter annotation; the class holds nothing.
 */
package com.zalmevel.custom.configcenter.ebuilder;

import com.zalmevel.configcenter.custom.WeaverConfigCenter;

@WeaverConfigCenter(sources = {@WeaverConfigCenter.ConfigProperty(dataId = "weaver-ebuilder-packing-api.properties", group = "DEFAULT_GROUP", refresh = "true")})
public class EbuilderPackingConfigCenter {

	
}
