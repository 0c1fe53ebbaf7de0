// Stand-in for the platform's i18n server: its cache of multi-language field values. There is no such store
// here, so there is nothing to drop.
package com.zalmevel.common.i18n.multilangset.cache;

public class MultilangsetMultilineCache {

    public void delMultilangsetCache(String module, String tableField, Object langId, String tenantKey, Object targetId) {
        // no cached translations in this program
    }
}
