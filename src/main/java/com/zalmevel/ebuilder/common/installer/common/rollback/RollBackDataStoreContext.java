/*
 * Lombok @Data naming a roll-back store method with its content and the cache module and key.
 */
package com.zalmevel.ebuilder.common.installer.common.rollback;

import com.zalmevel.ebuilder.common.installer.common.enmus.RollBackDataStoreMethodEnum;

import lombok.Data;

@Data
public class RollBackDataStoreContext {
    private RollBackDataStoreMethodEnum methodEnum;

    private String context;

    private String cacheModule;

    private String cacheKey;
}
