package com.zalmevel.ebuilder.form.common.eventbus;

import com.google.common.eventbus.EventBus;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;

import java.util.EnumMap;
import java.util.Map;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * One (synchronous) Guava event bus per module. Once the singletons are created, every bean of a module's
 * listener type is registered on the bus of that module; messages posted there reach those beans.
 */
@Component
public class EventBusFactory implements SmartInitializingSingleton {

    /**
     * Filled once by the static block with one bus per module, so getInstance returns a bus for
     * every non-null module.
     */
    private static final Map<EventBusMessageModule, EventBus> BUSES = new EnumMap<>(EventBusMessageModule.class);

    static {
        for (EventBusMessageModule module : EventBusMessageModule.values()) {
            // Named after the module. Guava uses this identifier when it logs a listener that
            // throws.
            BUSES.put(module, new EventBus(module.name()));
        }
    }

    public static EventBus getInstance(EventBusMessageModule module) {
        return BUSES.get(module);
    }

    public static IEventBus getCommonInstance(EventBusMessageModule module) {
        // Each call wraps post of the shared module bus as an IEventBus. Posting runs the
        // listeners synchronously in the caller's thread.
        return getInstance(module)::post;
    }

    private final ApplicationContext applicationContext;

    public EventBusFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        for (EventBusMessageModule module : EventBusMessageModule.values()) {
            for (Object listener : applicationContext.getBeansOfType(module.getListenerType()).values()) {
                BUSES.get(module).register(listener);
            }
        }
    }
}
