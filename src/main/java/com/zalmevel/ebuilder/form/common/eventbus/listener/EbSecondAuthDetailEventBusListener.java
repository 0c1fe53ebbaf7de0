package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.EbSecondAuthDetailEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every EbSecondAuthDetailEventBusMessage posted there.
 */
public interface EbSecondAuthDetailEventBusListener {

    @Subscribe
    void dealWithEvent(EbSecondAuthDetailEventBusMessage message);
}
