// Stand-in for the platform's table cache: a directory record of a type by id (employee, department...), looked up
// in the user directory. No directory tables here: null (unknown) for every id.
package com.zalmevel.common.cache.tablecache.impl;

import org.springframework.stereotype.Component;

@Component
public class ComInfoCache {

    public <T> T getCacheById(Class<T> type, Long id) {
        return null;
    }
}
