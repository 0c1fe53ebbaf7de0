package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.FieldEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every FieldEventBusMessage posted there.
 */
public interface FieldEventBusListener {

    /**
     * The message carries no fields; its arrival is all a listener learns.
     */
    @Subscribe
    void dealWithEvent(FieldEventBusMessage message);
}
