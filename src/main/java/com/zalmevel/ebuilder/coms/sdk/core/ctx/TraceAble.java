package com.zalmevel.ebuilder.coms.sdk.core.ctx;

/** A result that can carry a performance trace. */
public interface TraceAble {
}
