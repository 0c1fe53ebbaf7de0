/*
 * Pauses and stops a task identified by uni through flags in the "ebuilder" cache, so the signal
 * can come from another caller. invokePark writes 1 (pause) or 7 (stop) under "park:" plus uni,
 * and invokeUnPark writes 5 under "unPark:" plus uni. The task thread calls park at its
 * checkpoints. On stop it throws WeaException. On pause it registers a per-uni monitor, wakes the
 * watcher thread and waits up to maxMills. The watcher, started by init, waits while no uni is
 * registered. Otherwise it keeps polling the resume flag and calls unPark, which removes the
 * entry, deletes both keys and wakes the waiters.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.ebuilder.common.installer.service.ParkService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 自定义park和unpark
 */
@Service
public class ParkServiceImpl implements ParkService {

    private static final Logger logger = LoggerFactory.getLogger(ParkServiceImpl.class);
    /**
     * Maps each uni to the monitor its parked thread waits on. A non-empty map means the watcher
     * has work.
     */
    private final Map<String, Object> parkLock = new HashMap<>();
    private static final String PARK_PREFIX = "park:";
    private static final String UN_PARK_PREFIX = "unPark:";
    private Thread thread;
    private final Object threadLock = new Object();
    /**
     * STOP_VAL and PARK_VAL share the park key, so a later invokePark call overwrites the earlier
     * one.
     */
    private static final int STOP_VAL = 7;
    private static final int PARK_VAL = 1;
    private static final int UN_PARK_VAL = 5;

    @Autowired
    private BaseCache baseCache;

    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    @PostConstruct
    public void init() {
        thread = new Thread(() -> {
            while (true) {
                // The watcher waits only when the map is empty. confirmTask's notify wakes it once
                // a park registers.
                synchronized (threadLock) {
                    //判断是否有需要监听的任务
                    if (CollUtil.isEmpty(parkLock.keySet())) {
                        try {
                            threadLock.wait();
                        } catch (InterruptedException e) {
                            logger.error("park监听线程异常", e);
                        }
                    }
                }
                //判断是否需要结束任务
                Set<String> keySets = new HashSet<>(parkLock.keySet());
                // The loop runs over a snapshot of the keys, so unPark removing entries does not
                // disturb it.
                for (String uni : keySets) {
                    //结束任务
                    if (Objects.equals(baseCache.get("ebuilder", getUnParkKey(uni)), UN_PARK_VAL)) {
                        unPark(uni);
                    }
                }
            }

        }, "ParkService-thread");
        thread.start();
    }

    @Override
    public void invokePark(String uni, boolean stop) {
        //传递外部中断标记
        if (stop) {
            baseCache.set("ebuilder", getParkKey(uni), STOP_VAL);
        } else {
            //传递暂停标记
            baseCache.set("ebuilder", getParkKey(uni), PARK_VAL);
        }
    }

    @Override
    public void invokeUnPark(String uni) {
        //恢复标记
        baseCache.set("ebuilder", getUnParkKey(uni), UN_PARK_VAL);
    }

    @Override
    public void park(String uni, Long maxMills) {
        // The stop flag is checked before any lock is taken. It is not cleared here, so each later
        // park for this uni throws again.
        boolean needStop = Objects.equals(baseCache.get("ebuilder", getParkKey(uni)), STOP_VAL);
        if (needStop) {
            throw new WeaException("PARK[" + uni + "]，task force stop");
        }
        // The read lock covers the flag read and the registration. It is released only inside the
        // monitor, so unPark, which needs the write lock and then the monitor, cannot notify
        // before this thread is waiting.
        readWriteLock.readLock().lock();
        boolean needPark = Objects.equals(baseCache.get("ebuilder", getParkKey(uni)), PARK_VAL);
        try {
            if (needPark) {
                Object lock = getLock(uni);
                //唤醒监听线程
                confirmTask();
                synchronized (lock) {
                    readWriteLock.readLock().unlock();
                    // wait(0) waits until notified. A null maxMills fails at unboxing after the
                    // read lock is released, and the exception is logged.
                    lock.wait(maxMills);
                }
            } else {
                readWriteLock.readLock().unlock();
            }
        } catch (Exception e) {
            logger.error("线程park异常", e);
        } finally {
            // Whether the thread was woken, timed out or failed, its entry and both flags are
            // cleared, so the next park starts clean.
            if (needPark) {
                //移除相关配置
                unPark(uni);
            }
        }

    }

    /**
     * The write lock keeps this from running while a park is between reading the flag and starting
     * to wait.
     */
    public void unPark(String uni) {
        readWriteLock.writeLock().lock();
        try {
            Object lock = parkLock.get(uni);
            if (Objects.nonNull(lock)) {
                synchronized (lock) {
                    parkLock.remove(uni);
                    baseCache.del("ebuilder", getParkKey(uni));
                    baseCache.del("ebuilder", getUnParkKey(uni));
                    lock.notifyAll();
                }
            }
        } catch (Exception e) {
            logger.error("线程unPark异常", e);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    private String getParkKey(String uni) {
        return PARK_PREFIX + uni;
    }

    private String getUnParkKey(String uni) {
        return UN_PARK_PREFIX + uni;
    }

    /**
     * The watcher is notified only when it is WAITING. If it is polling, it picks up the new entry
     * on its next pass.
     */
    private void confirmTask() {
        synchronized (threadLock) {
            Thread.State state = thread.getState();
            if (Objects.equals(state, Thread.State.WAITING)) {
                threadLock.notify();
            }
        }
    }

    /**
     * The second lookup under the parkLock monitor makes concurrent parks for the same uni share
     * one monitor object.
     */
    private Object getLock(String uni) {
        Object lock = parkLock.get(uni);
        if (Objects.nonNull(lock)) {
            return lock;
        }
        synchronized (parkLock) {
            lock = parkLock.get(uni);
            if (Objects.nonNull(lock)) {
                return lock;
            }
            lock = new Object();
            parkLock.put(uni, lock);
            return lock;
        }

    }
}
