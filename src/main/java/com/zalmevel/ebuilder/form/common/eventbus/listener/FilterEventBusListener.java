package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.FilterEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every FilterEventBusMessage posted there.
 */
public interface FilterEventBusListener {

    /**
     * Runs on the posting thread, since each module's bus is a plain synchronous EventBus.
     */
    @Subscribe
    void dealWithEvent(FilterEventBusMessage message);
}
