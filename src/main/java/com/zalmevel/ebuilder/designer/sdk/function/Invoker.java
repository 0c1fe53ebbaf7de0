package com.zalmevel.ebuilder.designer.sdk.function;

/**
 * A deferred piece of work (for example the source-code publishing after a layout save) that a
 * caller may run later, after its own work.
 */
@FunctionalInterface
public interface Invoker {

    /**
     * Runs the deferred work. There is no result, so a failure shows only as an exception.
     */
    void invoke();
}
