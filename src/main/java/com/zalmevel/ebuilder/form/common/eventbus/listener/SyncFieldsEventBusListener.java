package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.SyncFieldsEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every SyncFieldsEventBusMessage posted there.
 */
public interface SyncFieldsEventBusListener {

    /**
     * Called on the posting thread, so a slow listener delays the poster.
     */
    @Subscribe
    void dealWithEvent(SyncFieldsEventBusMessage message);
}
