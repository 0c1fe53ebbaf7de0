/*
 * Serializable holder for an optional NestedStopWatch that timing code can read later.
 */
package com.zalmevel.ebuilder.common.dto;

import com.zalmevel.ebuilder.common.util.NestedStopWatch;

import java.io.Serializable;

/**
 * 可追溯dto
 * <p>
 * 带自定义计时器
 */
public class TraceableDto implements Serializable {

    /**
     * 计时器
     */
    private NestedStopWatch nestedStopWatch;

    public TraceableDto() {
      this(true);
    }

    /**
     * Passing false leaves the stopwatch null. The no-arg constructor passes true, so subclasses
     * built through an implicit super() always start with a fresh stopwatch.
     */
    public TraceableDto(boolean createStopWatch) {
        if (createStopWatch){
            nestedStopWatch = new NestedStopWatch();
        }
    }

    public NestedStopWatch getNestedStopWatch() {
        return nestedStopWatch;
    }

    public void setNestedStopWatch(NestedStopWatch nestedStopWatch) {
        this.nestedStopWatch = nestedStopWatch;
    }
}
