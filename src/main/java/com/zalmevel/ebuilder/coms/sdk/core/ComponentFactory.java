package com.zalmevel.ebuilder.coms.sdk.core;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPlugin;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.coms.sdk.core.advice.Advice;
import com.zalmevel.ebuilder.coms.sdk.core.annotation.PluginAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.annotation.PluginEntity;
import com.zalmevel.ebuilder.coms.sdk.core.config.PluginAdviceManager;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.coms.sdk.core.enums.ComponentType;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Looks up what the plugins of a component type contribute: the advices of a kind, the config /
 * request param classes. A plugin is named by its resource package and plugin name; the plugins of
 * the component's plugin package count in their order, the built-in "default" plugin always first.
 */
public final class ComponentFactory {

    public static final String DEFAULT_PLUGIN = "default";

    private ComponentFactory() {
    }

    /** The advices of one kind for a component type, ordered by plugin and then by advice order. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getOrderedAdviceList(ComponentType componentType, Class<?> adviceClass,
                                                   ComponentPluginPackage pluginPackage) {
        // A plugin's position in this list is its rank: 0 is the default plugin, then the
        // package's enabled plugins in order.
        List<String[]> plugins = enabledPlugins(pluginPackage);
        List<Object[]> matched = new ArrayList<>();
        for (Object advice : PluginAdviceManager.getAdvices()) {
            if (!adviceClass.isInstance(advice)) {
                continue;
            }
            // getTargetClass reads the annotation from the bean class behind a Spring proxy; the
            // proxy class itself may not carry it.
            PluginAdvice annotation = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(advice), PluginAdvice.class);
            if (annotation == null || annotation.component() != componentType) {
                continue;
            }
            int index = pluginIndex(plugins, annotation.pluginPack(), annotation.plugin());
            // Advices of plugins not in the list (index -1) are left out.
            if (index >= 0) {
                matched.add(new Object[]{index, advice});
            }
        }
        // Sorted by plugin rank, then getOrder(). List.sort is stable, so ties keep the order of
        // getAdvices().
        matched.sort(Comparator.<Object[]>comparingInt(o -> (Integer) o[0])
                .thenComparingInt(o -> ((Advice) o[1]).getOrder()));
        List<T> result = new ArrayList<>();
        for (Object[] o : matched) {
            result.add((T) o[1]);
        }
        return result;
    }

    /**
     * The subclass of baseClass annotated with {@link PluginEntity} for the component type, taken
     * from the last plugin in order that has one; baseClass itself when no plugin has one.
     */
    public static Class<?> getTargetSubClass(ComponentType componentType, Class<?> baseClass,
                                             ComponentPluginPackage pluginPackage) {
        List<String[]> plugins = enabledPlugins(pluginPackage);
        Class<?> target = baseClass;
        int best = -1;
        for (Class<?> clazz : PluginAdviceManager.getEntityClasses()) {
            if (!baseClass.isAssignableFrom(clazz)) {
                continue;
            }
            PluginEntity annotation = clazz.getAnnotation(PluginEntity.class);
            if (annotation == null || annotation.component() != componentType) {
                continue;
            }
            // Entities are matched by pack alone; advices also check the plugin name.
            int index = packIndex(plugins, annotation.pluginPack());
            // The strict > makes the highest-ranked pack win; of two classes in the same pack, the
            // first one found stays.
            if (index > best) {
                best = index;
                target = clazz;
            }
        }
        return target;
    }

    /** A new request params object of the class the plugins give for the component type. */
    @SuppressWarnings("unchecked")
    public static <R extends RequestParams> R createRequestParams(ComponentType componentType, ComponentPluginPackage pluginPackage) {
        Class<?> clazz = getTargetSubClass(componentType, RequestParams.class, pluginPackage);
        try {
            // The chosen class needs an accessible no-arg constructor; any reflective failure
            // becomes an IllegalStateException.
            return (R) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create request params " + clazz.getName(), e);
        }
    }

    /** [resourcePackage, pluginName] of the default plugin and of each plugin of the package, in order. */
    private static List<String[]> enabledPlugins(ComponentPluginPackage pluginPackage) {
        List<String[]> plugins = new ArrayList<>();
        plugins.add(new String[]{DEFAULT_PLUGIN, DEFAULT_PLUGIN});
        if (pluginPackage != null && pluginPackage.getPlugins() != null) {
            for (Object o : pluginPackage.getPlugins()) {
                if (o instanceof ComponentPlugin) {
                    ComponentPlugin plugin = (ComponentPlugin) o;
                    // Only an explicit FALSE disables a plugin; null counts as enabled. Entries
                    // that are not ComponentPlugin are skipped.
                    if (Boolean.FALSE.equals(plugin.getEnabled())) {
                        continue;
                    }
                    plugins.add(new String[]{plugin.getResourcePackage(), plugin.getPluginName()});
                }
            }
        }
        return plugins;
    }

    private static int pluginIndex(List<String[]> plugins, String pack, String plugin) {
        // The search runs from the end, so a pack listed twice takes its later rank.
        for (int i = plugins.size() - 1; i >= 0; i--) {
            String[] p = plugins.get(i);
            // A null or empty plugin name in the annotation matches any plugin of the pack.
            if (p[0] != null && p[0].equals(pack) && (plugin == null || plugin.isEmpty() || plugin.equals(p[1]))) {
                return i;
            }
        }
        return -1;
    }

    private static int packIndex(List<String[]> plugins, String pack) {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            if (plugins.get(i)[0] != null && plugins.get(i)[0].equals(pack)) {
                return i;
            }
        }
        return -1;
    }
}
