/*
 * Holds one bound setting, the DataTransferEnum mode.
 */
package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.*;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.*;

/**
 * How import data travels between services. Settings under ebuilder.installer.mq-transfer.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.installer.mq-transfer")
public class InstallerMqTransferConfig {

    /**
     * Spring Boot's relaxed binding fills this from mode-enum (or modeEnum) under the prefix; left
     * unset it stays ALL_MQ.
     */
    private DataTransferEnum modeEnum = DataTransferEnum.ALL_MQ;
}
