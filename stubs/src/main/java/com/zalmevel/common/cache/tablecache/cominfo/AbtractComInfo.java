// Stand-in for AbtractComInfo of the platform common library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.tablecache.cominfo;

import com.zalmevel.common.cache.tablecache.enums.MoudleCache;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public abstract class AbtractComInfo {
    public MoudleCache getModCache() {
        return null;
    }
}
