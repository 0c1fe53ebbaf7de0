package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.OrderEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every OrderEventBusMessage posted there.
 */
public interface OrderEventBusListener {

    @Subscribe
    void dealWithEvent(OrderEventBusMessage message);
}
