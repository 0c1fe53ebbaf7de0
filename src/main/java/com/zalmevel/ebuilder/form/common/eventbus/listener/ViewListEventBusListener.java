package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.ViewListEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every ViewListEventBusMessage posted there.
 */
public interface ViewListEventBusListener {

    @Subscribe
    void dealWithEvent(ViewListEventBusMessage message);
}
