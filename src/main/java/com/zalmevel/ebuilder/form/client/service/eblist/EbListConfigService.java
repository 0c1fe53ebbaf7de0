/*
 * Clears the cached general list configuration kept for one component id.
 */
package com.zalmevel.ebuilder.form.client.service.eblist;


public interface EbListConfigService {

    void flushGeneralConfigCacheByComp(String compId);
}
