/*
 * Lock component whose getLock always returns false and whose releaseLock does nothing.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import org.springframework.stereotype.Component;

@Deprecated
@Component
public class RedisLockUtil {

    public boolean getLock(String lockId, long millisecond) {
        return false;
    }

    public void releaseLock(String lockId) {

    }

}
