package com.zalmevel.ebuilder.common.installer.common.config;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class InstallerRollBackConfig {
    private Boolean enable;

    private RollBackStoreModeEnum storeMode;

    private Boolean cachePersistence;

    private Object sqlLength;

    private RollBackStoreDbTransferEnum storeDbTransfer;

    private Object batchSize;

    private Object cacheTime;
}
