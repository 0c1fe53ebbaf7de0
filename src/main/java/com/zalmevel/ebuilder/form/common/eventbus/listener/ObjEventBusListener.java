package com.zalmevel.ebuilder.form.common.eventbus.listener;

import com.google.common.eventbus.Subscribe;
import com.zalmevel.ebuilder.form.common.eventbus.message.ObjEventBusMessage;

/**
 * Listener beans of this type are registered on the event bus of their module (see EventBusFactory)
 * and get every ObjEventBusMessage posted there.
 */
public interface ObjEventBusListener {

    /**
     * Subclasses of ObjEventBusMessage posted on this bus reach this method too.
     */
    @Subscribe
    void dealWithEvent(ObjEventBusMessage message);
}
