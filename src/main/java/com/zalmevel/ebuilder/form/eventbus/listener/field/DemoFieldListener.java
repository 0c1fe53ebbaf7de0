/*
 * Field event listener with an empty handler that ignores every message; unlike its sibling
 * listeners it carries no Spring stereotype annotation.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.field;

import com.zalmevel.ebuilder.form.common.eventbus.listener.FieldEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.FieldEventBusMessage;

public class DemoFieldListener implements FieldEventBusListener {

    @Override
    public void dealWithEvent(FieldEventBusMessage message) {

    }

}
