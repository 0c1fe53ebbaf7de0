// Stand-in for ModuleCacheInterface of the platform common library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.base;

public interface ModuleCacheInterface {
}
