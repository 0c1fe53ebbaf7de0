package com.zalmevel.ebuilder.coms.sdk.core.advice;

/**
 * Extension point of a component query. Implementations are Spring beans annotated with
 * {@link com.zalmevel.ebuilder.coms.sdk.core.annotation.PluginAdvice}; the advices of one kind run in
 * ascending order.
 */
public interface Advice {

    /**
     * Advices that tie at the default 0 keep their bean order within a plugin, since the sort is
     * stable.
     */
    default int getOrder() {
        return 0;
    }
}
