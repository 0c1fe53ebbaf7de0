package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.EbSecondAuthMainEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every EbSecondAuthMainEventBusMessage posted there.
 */
public interface EbSecondAuthMainEventBusListener {

    /**
     * An exception thrown here goes to the bus's exception handler, not back to the poster.
     */
    @Subscribe
    void dealWithEvent(EbSecondAuthMainEventBusMessage message);
}
