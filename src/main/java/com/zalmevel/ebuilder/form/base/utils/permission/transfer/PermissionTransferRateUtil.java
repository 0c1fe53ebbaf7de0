/*
 * Tracks a numeric progress value for a permission-transfer job in EbCache under the fixed
 * TRANSFER_RATE key, with the caller's cacheIndex selecting the job. sendRate overwrites the value
 * and addRate adds to it, each through a WithLock variant that holds a distributed lock named
 * after the operation and the index while it writes. The public wrappers log and swallow every
 * exception. getRate reads the value, treating a missing entry as zero, and clearRateCache removes
 * it.
 */
package com.zalmevel.ebuilder.form.base.utils.permission.transfer;

import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 权限转移计算进度
 */
@Component
public class PermissionTransferRateUtil {

    private static final Logger log = LoggerFactory.getLogger(PermissionTransferRateUtil.class);

    @Autowired
    private EbCache ebCache;

    @Autowired
    private DistributionLockInterface distributionLock;

    private static final String cacheKey = "TRANSFER_RATE";
    /**
     * 6 * 60 * 60 = 21600, the expiry passed on every write to the progress entry.
     */
    private final int time = 6 * 60 * 60;

    /**
     * 设置进度
     *
     * @param cacheIndex
     * @param rate       待设置的进度值
     */
    public void sendRate(String cacheIndex, BigDecimal rate) {
        try {
            sendRateWithLock(cacheIndex, rate);
        } catch (Exception e) {
            log.error("sendRate error:", e);
        }
    }

    public void sendRateWithLock(String cacheIndex, BigDecimal rate) throws Exception {
        // The lock key includes the operation name, so a sendRate only excludes other sendRate
        // calls on the same index and does not exclude a concurrent addRate.
        String lockKey = "weaver:ebuilderform:sendRate:" + cacheIndex;
        distributionLock.tryLock(Util.null2String(lockKey), 120);
        try {
            ebCache.set(cacheKey, cacheIndex, rate, time);
        } catch (Exception e) {
            log.error("sendRateWithLock error:", e);
        } finally {
            // The unlock runs in finally, so the lock is released whether or not the cache write
            // succeeds.
            distributionLock.unLock(Util.null2String(lockKey));
        }
    }

    /**
     * 递增进度
     *
     * @param cacheIndex
     * @param addRate
     */
    public void addRate(String cacheIndex, BigDecimal addRate) {
        try {
            addRateWithLock(cacheIndex, addRate);
        } catch (Exception e) {
            log.error("addRate error:", e);
        }
    }

    public void addRateWithLock(String cacheIndex, BigDecimal addRate) throws Exception {
        String lockKey = "weaver:ebuilderform:addRate:" + cacheIndex;
        // Unlike sendRateWithLock, failing to get the lock throws; addRate catches and logs this,
        // so that increment is dropped.
        if (!distributionLock.tryLock(Util.null2String(lockKey), 120)) {
            throw new Exception("addRateWithLock lock not acquired: " + cacheIndex);
        }
        try {
            // Read, add and write happen under the lock so concurrent adds on one index do not
            // lose updates. For example, a stored 0.30 plus an addRate of 0.05 stores 0.35, and
            // with no entry the first add stores addRate itself. A null addRate throws here and is
            // only logged.
            BigDecimal currentRate = getRate(cacheIndex);
            BigDecimal newRate = currentRate.add(addRate);
            ebCache.set(cacheKey, cacheIndex, newRate, time);
        } catch (Exception e) {
            log.error("addRateWithLock error:", e);
        } finally {
            distributionLock.unLock(Util.null2String(lockKey));
        }
    }

    public BigDecimal getRate(String cacheIndex) {
        Object rate = ebCache.get(cacheKey, cacheIndex);
        if (rate == null) {
            return new BigDecimal(0);
        }
        // Every write in this class stores a BigDecimal, which the cast relies on.
        return (BigDecimal) rate;
    }

    /**
     * 清除进度
     *
     * @param cacheIndex
     */
    public void clearRateCache(String cacheIndex) {
        ebCache.del(cacheKey, cacheIndex);
    }
}
