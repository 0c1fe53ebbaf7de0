package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.*;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.*;

/**
 * How the import writes rows: in batches, with prepared statements, concurrently. Settings under ebuilder.installer.batch-sql.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.installer.batch-sql")
public class InstallerBatchSqlConfig {

    private Boolean enable = true;

    /**
     * These defaults apply when a property is absent.
     */
    private Boolean prepared = true;

    /** Rows per batch statement. */

    private Integer batchNum = 500;

    private Boolean concurrent = false;
}
