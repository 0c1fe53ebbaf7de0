/*
 * Builds the plugin registry lazily. Spring hands in the application context, and the first init,
 * called by each PluginAdviceManager getter, gathers the advice beans, scans for entity classes
 * and orders the condition converters, then registers all three together. A new context resets the
 * loaded flag so that the next init reloads from it. Double-checked locking on the class keeps
 * concurrent first calls to a single load.
 */
package com.zalmevel.ebuilder.coms.sdk.core.config;

import com.zalmevel.ebuilder.coms.sdk.core.advice.Advice;
import com.zalmevel.ebuilder.coms.sdk.core.annotation.PluginAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.annotation.PluginEntity;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConverterChain;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the plugin registry ({@link PluginAdviceManager}) once from the application context: the
 * advice beans, the classes annotated with {@link PluginEntity} under com.zalmevel and the condition
 * converters of {@link ConverterChain} in their order.
 */
@Component
public class PluginAdviceInitializer implements ApplicationContextAware {

    private static final String BASE_PACKAGE = "com.zalmevel";

    /**
     * Static so the static init can reach it; volatile so a context set on one thread is seen on
     * others.
     */
    private static volatile ApplicationContext context;

    /**
     * Volatile because init reads it outside the lock; it turns true only after register returns.
     */
    private static volatile boolean initialized;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
        // Resetting makes the next init reload from the new context.
        initialized = false;
    }

    /** Loads the registry when not loaded yet; without an application context it stays empty. */
    public static void init() {
        // Fast path without locking. Until Spring sets a context, init does nothing and the
        // getters see the registry as it stands, which starts empty.
        if (initialized || context == null) {
            return;
        }
        synchronized (PluginAdviceInitializer.class) {
            // Checked again inside the lock, since another thread may have finished loading while
            // this one waited.
            if (initialized) {
                return;
            }
            List<Object> advices = new ArrayList<>(context.getBeansWithAnnotation(PluginAdvice.class).values());
            // Beans annotated with PluginAdvice that do not implement Advice are dropped.
            advices.removeIf(a -> !(a instanceof Advice));

            List<Class<?>> entityClasses = new ArrayList<>();
            // false turns off the default filters, so only classes carrying PluginEntity are
            // found, whether or not they are Spring components.
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(PluginEntity.class));
            for (BeanDefinition definition : scanner.findCandidateComponents(BASE_PACKAGE)) {
                try {
                    entityClasses.add(ClassUtils.forName(definition.getBeanClassName(), context.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // a class that cannot be loaded is no plugin entity
                }
            }

            // Keyed by consumer class; only ConverterChain gets an entry here.
            Map<Class<?>, List<Object>> items = new HashMap<>();
            List<ConditionConverter> converters = new ArrayList<>(context.getBeansOfType(ConditionConverter.class).values());
            // Sorted ascending by getOrder. Equal orders keep the order getBeansOfType gave, since
            // List.sort is stable.
            converters.sort(Comparator.comparingInt(ConditionConverter::getOrder));
            items.put(ConverterChain.class, new ArrayList<>(converters));

            // register replaces all three stores under its own lock, and initialized is set only
            // afterwards, so a load that throws leaves it false and the next call tries again.
            PluginAdviceManager.register(advices, entityClasses, items);
            initialized = true;
        }
    }
}
