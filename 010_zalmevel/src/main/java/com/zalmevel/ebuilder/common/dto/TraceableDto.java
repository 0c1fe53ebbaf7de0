/*
 * Gives each instance its own NestedStopWatch, which callers can read or swap, so timing data
 * travels with the object.
 */
package com.zalmevel.ebuilder.common.dto;

import com.zalmevel.ebuilder.common.util.NestedStopWatch;

import java.io.Serializable;

/**
 * <p>可追踪的会话</p>
 *
 */
public class TraceableDto implements Serializable {

    /**
     * Created eagerly, so it is non-null unless a caller sets null.
     */
    private NestedStopWatch nestedStopWatch = new NestedStopWatch();

    public NestedStopWatch getNestedStopWatch() {
        return nestedStopWatch;
    }

    public void setNestedStopWatch(NestedStopWatch nestedStopWatch) {
        this.nestedStopWatch = nestedStopWatch;
    }
}
