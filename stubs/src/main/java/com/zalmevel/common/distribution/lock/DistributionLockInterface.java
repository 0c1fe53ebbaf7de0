// Stand-in for DistributionLockInterface of the platform common library (common.distribution) (not in this repository); members as the parts use them.
package com.zalmevel.common.distribution.lock;

public interface DistributionLockInterface {
    void tryLock(String arg0, int arg1);
    void unLock(String arg0);
    void tryLock(String arg0);
}
