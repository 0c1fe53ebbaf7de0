/*
 * Declares, through its annotation, a refreshable configuration source in DEFAULT_GROUP; the empty
 * class only carries it.
 */
package com.zalmevel.custom.configcenter.ebuilder;

import com.zalmevel.configcenter.custom.WeaverConfigCenter;

@WeaverConfigCenter(sources = {@WeaverConfigCenter.ConfigProperty(dataId = "weaver-ebuilder-common.properties", group = "DEFAULT_GROUP", refresh = "true"),
})
public class EbuilderComsSDKConfigCenter {
}
