/*
 * getLock returns false for every call, and releaseLock has an empty body.
 */
package com.zalmevel.ebuilder.form.base.utils.redis;

import org.springframework.stereotype.Component;

@Component
public class RedisLockUtil {
    public boolean getLock(String lockId, long millisecond) {
        return false;
    }

    public void releaseLock(String lockId) {
    }
}
