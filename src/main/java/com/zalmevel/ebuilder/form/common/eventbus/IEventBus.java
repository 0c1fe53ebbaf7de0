package com.zalmevel.ebuilder.form.common.eventbus;

/**
 * Posts a message to the listeners of one module.
 */
public interface IEventBus {

    /**
     * One abstract method, so a method reference such as bus::post implements it.
     */
    void post(Object message);
}
