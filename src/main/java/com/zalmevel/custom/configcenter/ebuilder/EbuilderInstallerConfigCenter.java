/*
 * Declares, through the config-center annotation, one properties source in the default group with
 * refresh set to true; the class itself has no members.
 */
package com.zalmevel.custom.configcenter.ebuilder;

import com.zalmevel.configcenter.custom.WeaverConfigCenter;

@WeaverConfigCenter(sources = {
    @WeaverConfigCenter.ConfigProperty(
        dataId = "weaver-ebuilder-installer-api.properties",
        group = "DEFAULT_GROUP",
        refresh = "true")
})
public class EbuilderInstallerConfigCenter {


}
