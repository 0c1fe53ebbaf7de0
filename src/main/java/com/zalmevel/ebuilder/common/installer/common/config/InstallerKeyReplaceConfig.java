package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.*;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.*;

/**
 * How ids in imported data are replaced and how concurrent changes of the same data are kept apart. Settings under ebuilder.installer.key-replace.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.installer.key-replace")
public class InstallerKeyReplaceConfig {

    /**
     * Bind this by constant name, e.g. ebuilder.installer.key-replace.mode-enum=ALL_REPLACE, since
     * the field is modeEnum.
     */
    private KeyReplaceModeEnum modeEnum = KeyReplaceModeEnum.ALL_REPLACE;

    /**
     * Bound as key-replace.modify-same-data-mode.
     */
    private ModifySameDataModeEnum modifySameDataMode = ModifySameDataModeEnum.SYNCHRONIZED;
}
