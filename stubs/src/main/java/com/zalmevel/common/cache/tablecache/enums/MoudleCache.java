// Stand-in for MoudleCache of the platform common library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.tablecache.enums;

public enum MoudleCache {
    jianmo;
}
