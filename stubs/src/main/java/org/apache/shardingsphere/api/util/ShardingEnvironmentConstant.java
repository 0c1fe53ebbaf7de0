/*
 * Stand-in for the sharding environment constant of the platform's sharding-jdbc build (no registry serves it),
 * written from its callers: connSize is the number of sharded data sources; this program runs on one plain
 * data source, so it is 0 and callers take their non-sharded path.
 */
package org.apache.shardingsphere.api.util;

public class ShardingEnvironmentConstant {

    public static int connSize = 0;
}
