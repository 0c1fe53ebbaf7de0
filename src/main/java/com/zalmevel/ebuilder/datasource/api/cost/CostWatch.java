package com.zalmevel.ebuilder.datasource.api.cost;

import org.springframework.util.StopWatch;

/**
 * Per-thread stop watch that times the steps of a data conversion.
 */
public final class CostWatch {

    private static final ThreadLocal<StopWatch> WATCH = ThreadLocal.withInitial(StopWatch::new);

    private CostWatch() {
    }

    /**
     * Each thread gets its own watch on first use and keeps it. Nothing here resets it.
     */
    public static StopWatch getStopWatch() {
        return WATCH.get();
    }
}
