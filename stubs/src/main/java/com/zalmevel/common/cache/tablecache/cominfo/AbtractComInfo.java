// Stand-in for AbtractComInfo of the platform common library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.tablecache.cominfo;

import com.zalmevel.common.cache.tablecache.enums.MoudleCache;

public abstract class AbtractComInfo {
    public MoudleCache getModCache() {
        return null;
    }
}
