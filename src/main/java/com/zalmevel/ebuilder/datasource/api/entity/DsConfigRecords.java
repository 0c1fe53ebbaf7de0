package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

/**
 * A configuration record of the data-source server (one value of one key of one kind), as the
 * configuration pages hand them over in bulk.
 */
@Data
public class DsConfigRecords {

    /**
     * id is boxed, so a record handed over new may carry a null id.
     */
    private Long id;

    private String configType;

    private String configKey;

    private String configValue;

    private String tenantKey;
}
