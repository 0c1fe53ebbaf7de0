// Stand-in for the platform's spring extension: a bean by name, else the bean of the type.
package com.zalmevel.framework.spring.context;

import com.zalmevel.framework.context.WeaverSpringContext;

public class CustomizeSpringContextHolder {

    private CustomizeSpringContextHolder() {
    }

    public static <T> T getBean(String name, Class<T> type) {
        if (WeaverSpringContext.containsBean(name)) {
            return WeaverSpringContext.getContext().getBean(name, type);
        }
        return WeaverSpringContext.getBean(type);
    }
}
