/*
 * Declares one entry point that consumes a data-change event-bus message and returns nothing.
 */
package com.zalmevel.ebuilder.form.esb.service;

import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;

/**
 * <p>
 * 建模集成触发事件
 * </P>
 *
 */
public interface EbCommonEbuilderESBEventWorkingService {
    void triggerActionFlow(DataChangeEventBusMessage msg);
}
