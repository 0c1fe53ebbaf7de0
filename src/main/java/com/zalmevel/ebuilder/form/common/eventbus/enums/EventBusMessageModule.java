/*
 * Lists the event bus modules and ties each to the listener interface whose beans EventBusFactory
 * registers on that module's bus. EventBusFactory builds one bus per constant in a static block,
 * naming it by the constant's name, and afterSingletonsInstantiated walks the constants asking the
 * application context for beans of getListenerType().
 */
package com.zalmevel.ebuilder.form.common.eventbus.enums;

import com.zalmevel.ebuilder.form.common.eventbus.listener.AppEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.DataChangeEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.DataChangeForThirdEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.EbSecondAuthDetailEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.EbSecondAuthMainEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.FieldEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.FilterEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ListEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ObjEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.OrderEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.SyncFieldsEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ViewListEventBusListener;

/**
 * The event bus modules; each has its own bus, on which the beans of its listener type are registered.
 */
public enum EventBusMessageModule {
    /**
     * Each constant needs a listener type; beans found for it receive messages posted through
     * getInstance or getCommonInstance with this constant.
     */
    app(AppEventBusListener.class),
    list(ListEventBusListener.class),
    viewList(ViewListEventBusListener.class),
    obj(ObjEventBusListener.class),
    field(FieldEventBusListener.class),
    syncFields(SyncFieldsEventBusListener.class),
    filter(FilterEventBusListener.class),
    order(OrderEventBusListener.class),
    /**
     * dataChange and dataChangeForThird both carry DataChangeEventBusMessage but sit on separate
     * buses, so posting to one does not reach beans registered only on the other.
     */
    dataChange(DataChangeEventBusListener.class),
    dataChangeForThird(DataChangeForThirdEventBusListener.class),
    ebSecondAuthMain(EbSecondAuthMainEventBusListener.class),
    ebSecondAuthDetail(EbSecondAuthDetailEventBusListener.class);

    /**
     * EventBusFactory passes this to getBeansOfType.
     */
    private final Class<?> listenerType;

    EventBusMessageModule(Class<?> listenerType) {
        this.listenerType = listenerType;
    }

    public Class<?> getListenerType() {
        return listenerType;
    }
}
