/*
 * Hands out a name that is not yet taken by adding an ordered numeric suffix; subclasses decide
 * what taken means and where the number goes. Each call holds a distributed lock on its lock key,
 * reads a per-name counter from the shared cache, probes candidates upward until one is free, and
 * writes the next number back, so concurrent callers on the same name start from different
 * numbers.
 */
package com.zalmevel.ebuilder.form.archivescopy.util.distributionutil;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.ebuilder.form.archivescopy.exception.CopyFormException;
import com.zalmevel.ebuilder.form.common.utils.Util;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * ClassName: EbCommonAbsGetNewNameUtil
 * Description: 用来动态获取有序数值后缀的名字
 */
public abstract class EbCommonAbsGetNewNameUtil {


    @Autowired
    private DistributionLockInterface distributionLock;
    @Autowired
    private BaseCache baseCache;

    /**
     * 分布式获取新名字的方法
     * @param name 原始名字
     * @param tableNameLock 分布式锁的key
     * @param tableNameCacheKey 序号缓存key的前缀
     * @param param 额外参数，用来适用于objName
     * @return String
     * @throws Exception
     */
    public String getNewName(String name,String tableNameLock,String tableNameCacheKey, Object ... param) throws Exception {
        // The start time is taken before the lock is requested, so time spent waiting for the lock
        // counts against the 5000 ms budget.
        long startTime = System.currentTimeMillis();
        distributionLock.tryLock(tableNameLock, 5);
        try {
            // The counter lives in the EBUILDER_FORM region under the cache key prefix plus the
            // original name; a value of -1 selects the full scan below.
            Long cacheNum = Util.getLongValue(baseCache.get("EBUILDER_FORM",tableNameCacheKey + name));
            //没使用过缓存，先走一遍重复表名排序流程
            if(cacheNum.equals(-1L)){
                if (exists(name, param)) {
                    // Example with a suffix-appending buildName: if "x" and "x1" exist but "x2"
                    // does not, the loop stops at 2, "x2" is returned, and 3 is cached.
                    Long count = 1L;
                    while (exists(buildName(name,count),param)) {
                        //判断是否超时
                        count++;
                        ifThrowException(startTime);
                    }
                    //将缓存从当前count++，这样下次进入的时候不用重新循环去查询，避免了高并发生成重复有序数字后缀
                    putCache(tableNameCacheKey + name, (count + 1) + "");
                    return buildName(name,count);
                } else {
                    //名字未被占用时直接使用原名，并将下次使用的序号缓存为1
                    putCache(tableNameCacheKey + name, "1");
                    return name;
                }
            }else{
                //使用过缓存，从序号cacheNum开始检查，名字已存在则继续递增
                while (exists(buildName(name,cacheNum),param)) {
                    cacheNum++;
                    ifThrowException(startTime);
                }
                // Caching the number after the returned one makes the next caller start past it,
                // even before exists() can see the new name.
                putCache(tableNameCacheKey + name, (cacheNum + 1) + "");
                return buildName(name,cacheNum);
            }
        } catch (Exception e) {
            // Exceptions from the body are rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        } finally {
            // Unlocking in finally releases the key on every exit, including early returns and
            // failures.
            distributionLock.unLock(tableNameLock);
        }
    }

    /**
     * 检查表名或者其他名字是否存在的地方
     * @param name 名字
     * @param otherParams 其他参数
     * @return boolean
     */
    public abstract boolean exists(String name, Object... otherParams);

    /**
     * 新建的名字的规则
     * @param name name
     * @param number number
     * @param otherParams otherParams
     * @return String
     */
    protected abstract String buildName(String name, Long number, Object... otherParams);

    private boolean putCache(String key, Object value) {
        // Every counter write passes an expiry of 3600 to the cache.
        return baseCache.set("EBUILDER_FORM", key, value, 3600);
    }

    /**
     * 如果进程进入新建表名流程，监测用时是否大于5秒，大于则异常
     * @param startTime 开始时间
     */
    private void ifThrowException(long startTime){
        ifThrowException(startTime, 5000);
    }
    /**
     * This check runs only after a probe finds a name taken, so a first free candidate is returned
     * even when the budget is already spent.
     */
    private void ifThrowException(long startTime, int waitTime){
        long currentTime = System.currentTimeMillis();
        if(currentTime - startTime > waitTime){
            throw new CopyFormException("创建表超时，请重新复制");
        }
    }
}
