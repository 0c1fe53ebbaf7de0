/*
 * Passes a layout component through each ComponentConfigAdvice bean from the Spring context,
 * chaining the results so each advice gets the previous one's output. The bean list is built once,
 * on first use, under a lock on the class. It is then cached in a static field shared by all
 * callers.
 */
package com.zalmevel.ebuilder.coms.sdk.util;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.advice.ComponentConfigAdvice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.ObjectProvider;

public class AdviceUtil {

    private static List<ComponentConfigAdvice> componentConfigAdviceList;

    private static List<ComponentConfigAdvice> getComponentConfigAdviceInstances() {
        if (componentConfigAdviceList == null) {
            synchronized (AdviceUtil.class) {
                if (componentConfigAdviceList == null) {
                    ObjectProvider<ComponentConfigAdvice> objectProvider = EbuilderSpringUtils.getBeanProvider(ComponentConfigAdvice.class);
                    // Without a provider the field stays null, so the lookup is tried again on the
                    // next call.
                    if (objectProvider != null) {
                        Iterator<ComponentConfigAdvice> iterator = objectProvider.iterator();
                        componentConfigAdviceList = new ArrayList<>();
                        while (iterator.hasNext()) {
                            componentConfigAdviceList.add(iterator.next());
                        }
                    }
                }
            }
        }
        return componentConfigAdviceList;
    }

    /**
     * With no advice beans the input entity is returned as is.
     */
    public static LayoutComponentEntity executeComponentConfigAdvice(LayoutComponentEntity layoutComponent) {
        List<ComponentConfigAdvice> componentConfigAdviceList = getComponentConfigAdviceInstances();
        if (Util.isNotEmpty(componentConfigAdviceList)) {
            for (ComponentConfigAdvice componentConfigAdvice : componentConfigAdviceList) {
                // Each return value replaces the entity, so an advice may hand back a new object
                // instead of editing in place.
                layoutComponent = componentConfigAdvice.advice(layoutComponent);
            }
        }

        return layoutComponent;
    }
}
