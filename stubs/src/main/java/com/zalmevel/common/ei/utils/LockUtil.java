/*
 * Stand-in for the platform export-import (ei) library: LockUtil, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import org.springframework.stereotype.Component;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Named locks of export-import tasks, held in this program.
 */
@Component("eiLockUtil")
public class LockUtil {

    private final ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    private ReentrantLock lock(String key) {
        return locks.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public boolean tryLock(String key) {
        return lock(key).tryLock();
    }

    /** Waits up to waitSeconds for the lock; leaseSeconds is not enforced (the holder unlocks). */
    public boolean tryLock(String key, long waitSeconds, long leaseSeconds) {
        try {
            return lock(key).tryLock(waitSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unLock(String key) {
        ReentrantLock lock = locks.get(key);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
