package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.ListEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every ListEventBusMessage posted there.
 */
public interface ListEventBusListener {

    @Subscribe
    void dealWithEvent(ListEventBusMessage message);
}
