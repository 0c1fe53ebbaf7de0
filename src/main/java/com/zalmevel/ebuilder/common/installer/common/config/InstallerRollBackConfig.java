package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.RollBackStoreDbTransferEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.RollBackStoreModeEnum;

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

    private Integer batchSize;

    private Object cacheTime;
}
