package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every DataChangeEventBusMessage posted there.
 */
public interface DataChangeForThirdEventBusListener {

    /**
     * Same message type as DataChangeEventBusListener, yet only messages posted on the
     * dataChangeForThird bus arrive.
     */
    @Subscribe
    void dealWithEvent(DataChangeEventBusMessage message);
}
