package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.*;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.*;

/**
 * Roll-back of imports: whether it is recorded, where, and limits. Settings under ebuilder.installer.roll-back.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.installer.roll-back")
public class InstallerRollBackConfig {

    private Boolean enable = true;

    private RollBackStoreModeEnum storeMode = RollBackStoreModeEnum.CACHE;

    private Boolean cachePersistence = false;

    /** Longest SQL text stored as one roll-back statement. */

    private Integer sqlLength = 60000;

    private RollBackStoreDbTransferEnum storeDbTransfer = RollBackStoreDbTransferEnum.RPC;

    /**
     * This is set independently of batch-sql.batch-num, though both default to 500. The cacheTime
     * default below, 86400 seconds, is one day.
     */
    private Integer batchSize = 500;

    /** Seconds the roll-back data stays in the cache. */

    private Integer cacheTime = 86400;
}
