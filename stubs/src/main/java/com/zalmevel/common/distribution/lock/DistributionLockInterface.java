// Stand-in for DistributionLockInterface of the platform distributed-lock library (common.distribution) (not in this repository); members as the parts use them.
package com.zalmevel.common.distribution.lock;

public interface DistributionLockInterface {
    /** Takes the lock of the key, waiting up to the given seconds; false when it could not be had in time. */
    boolean tryLock(String key, int waitSeconds);

    /** Takes the lock of the key, waiting a while; true when taken, fails when it could not be had in time
     *  (most callers call it as a statement and go on only when it returns). */
    boolean tryLock(String key);

    void unLock(String key);
}
