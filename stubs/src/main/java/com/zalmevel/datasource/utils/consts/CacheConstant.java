// Stand-in for the data-source server's utilities (not in this repository); members as the data-source part calls them.
package com.zalmevel.datasource.utils.consts;

/** Cache lifetimes in seconds. */
public class CacheConstant {
    public static final Long OVER_TIME_ONE_HOUR = 3600L;
    public static final Long OVER_TIME_ONE_DAY = 86400L;
}
