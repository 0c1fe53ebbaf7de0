// Stand-in for the platform's i18n server: its cache of translated labels. There is no label store here
// (SystemEnv answers default texts), so there is nothing to drop.
package com.zalmevel.common.i18n.cache;

public class LabelCache {

    public void delLabelCache(String key) {
        // no cached labels in this program
    }
}
