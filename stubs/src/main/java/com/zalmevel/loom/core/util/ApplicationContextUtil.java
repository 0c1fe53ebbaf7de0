// Stand-in for ApplicationContextUtil of the loom core library (not in this repository); members as the parts use them.
package com.zalmevel.loom.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/** The program's beans, for code that is not itself a bean. */
@Component
public class ApplicationContextUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        ApplicationContextUtil.context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        if (context == null) {
            throw new IllegalStateException("the application context is not started");
        }
        return context.getBean(type);
    }
}
