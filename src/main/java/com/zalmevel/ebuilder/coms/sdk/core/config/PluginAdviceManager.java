package com.zalmevel.ebuilder.coms.sdk.core.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the plugin objects of the component SDK: the advice beans (annotated with
 * {@code @PluginAdvice}), the plugin entity classes ({@code @PluginEntity}) and, per consumer class,
 * the ordered objects that consumer runs (for example the condition converters of ConverterChain).
 * Filled by {@link PluginAdviceInitializer}.
 */
public final class PluginAdviceManager {

    /**
     * These plain lists are changed only inside the synchronized register.
     */
    private static final List<Object> ADVICES = new ArrayList<>();

    private static final List<Class<?>> ENTITY_CLASSES = new ArrayList<>();

    private static final Map<Class<?>, List<Object>> ITEMS = new ConcurrentHashMap<>();

    private PluginAdviceManager() {
    }

    /** The ordered objects registered for a consumer class; empty when none. */
    public static List<Object> getObjectItem(Class<?> owner) {
        PluginAdviceInitializer.init();
        // Never null, even for a class with nothing registered.
        return ITEMS.getOrDefault(owner, Collections.emptyList());
    }

    /**
     * Replaces the whole registry instead of adding to it.
     */
    static synchronized void register(List<Object> advices, List<Class<?>> entityClasses, Map<Class<?>, List<Object>> items) {
        ADVICES.clear();
        ADVICES.addAll(advices);
        ENTITY_CLASSES.clear();
        ENTITY_CLASSES.addAll(entityClasses);
        ITEMS.clear();
        ITEMS.putAll(items);
    }

    public static List<Object> getAdvices() {
        PluginAdviceInitializer.init();
        // This is a read-only view of the live list, so a later register shows through it.
        return Collections.unmodifiableList(ADVICES);
    }

    public static List<Class<?>> getEntityClasses() {
        PluginAdviceInitializer.init();
        return Collections.unmodifiableList(ENTITY_CLASSES);
    }
}
