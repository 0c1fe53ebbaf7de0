/*
 * Counter guarded by the object's monitor: countUp raises it, countDown lowers it and wakes all
 * waiters at zero, and await blocks until zero.
 */
package com.zalmevel.ebuilder.common.util;

import java.util.concurrent.TimeUnit;

/**
 * A count-down latch whose count can also go up (tasks register with countUp before they start).
 */
public class DynamicCountDownLatch {

    private int count;

    public synchronized void countUp() {
        count++;
    }

    public synchronized void countDown() {
        // The count never goes below zero; surplus countDown calls are ignored.
        if (count > 0) {
            count--;
        }
        if (count == 0) {
            notifyAll();
        }
    }

    public synchronized long getCount() {
        return count;
    }

    public synchronized void await() throws InterruptedException {
        while (count > 0) {
            wait();
        }
    }

    public synchronized boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // A fixed deadline keeps spurious wakeups from extending the total wait; false means time
        // ran out first.
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (count > 0) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }
}
