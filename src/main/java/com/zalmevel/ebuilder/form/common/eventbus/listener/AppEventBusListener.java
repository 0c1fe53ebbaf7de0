package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.AppEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every AppEventBusMessage posted there.
 */
public interface AppEventBusListener {

    @Subscribe
    void dealWithEvent(AppEventBusMessage message);
}
