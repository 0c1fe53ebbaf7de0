// Stand-in for the data-sync server's sharding helper (not in this repository); members as the parts use them.
package com.zalmevel.data.sync.shardingSpare;

import org.springframework.stereotype.Component;

/**
 * Names the sharding data source that holds a schema for a tenant. This program has one data
 * source per schema name, so the name is the schema itself.
 */
@Component
public class ShardingDetailUtil {

    public String checkDS(String schemaName, String tenantKey) {
        return schemaName;
    }
}
