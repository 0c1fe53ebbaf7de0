package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.*;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.*;

/**
 * Update imports: whether big business/sub-table data is cached while comparing. Settings under ebuilder.installer.update.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.installer.update")
public class InstallerUpdateConfig {

    /**
     * These are primitives, so they are never null; an unset property leaves both true.
     */
    private boolean cacheBigBiz = true;

    private boolean cacheBigSub = true;
}
