// Stand-in for the platform's distributed lock (not in this repository): one program, so the locks are this program's
// own, by key.
package com.zalmevel.common.distribution.lock.impl;

import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import org.springframework.stereotype.Component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@Component
public class LocalDistributionLock implements DistributionLockInterface {
    private static final int DEFAULT_WAIT_SECONDS = 30;
    private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    /** Takes the lock of the key, waiting up to the given seconds; false when it is still held by another thread. */
    @Override
    public boolean tryLock(String key, int waitSeconds) {
        ReentrantLock lock = locks.computeIfAbsent(key, k -> new ReentrantLock());
        try {
            return lock.tryLock(waitSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting for lock " + key, e);
        }
    }

    /** Takes the lock of the key, waiting up to 30 s; true when taken, fails when it is still held by another thread. */
    @Override
    public boolean tryLock(String key) {
        if (!tryLock(key, DEFAULT_WAIT_SECONDS)) {
            throw new IllegalStateException("lock " + key + " is held");
        }
        return true;
    }

    @Override
    public void unLock(String key) {
        ReentrantLock lock = locks.get(key);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
