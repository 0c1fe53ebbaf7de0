package com.zalmevel.ebuilder.coms.sdk.core.ctx;

/** A result that can carry the performance trace of the query that made it. */
public interface TraceAble {

    /**
     * The performance trace of the query that made this result, or null when none was set.
     */
    Object getTrace();

    void setTrace(Object trace);
}
