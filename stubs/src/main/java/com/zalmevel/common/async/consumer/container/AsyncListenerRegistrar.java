// Stand-in for the platform's message-queue library: finds the @AsyncListener methods of the program's beans and
// registers them for their queues (placeholders resolved from the configuration).
package com.zalmevel.common.async.consumer.container;

import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class AsyncListenerRegistrar implements BeanPostProcessor, EnvironmentAware {

    private final Map<String, Object[]> listeners = new ConcurrentHashMap<>();

    private Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        ReflectionUtils.doWithMethods(ClassUtils.getUserClass(bean), method -> {
            AsyncListener listener = method.getAnnotation(AsyncListener.class);
            for (String queue : listener.queues()) {
                addListener(environment.resolvePlaceholders(queue), bean, method);
            }
            if (!listener.topic().isEmpty()) {
                addListener(environment.resolvePlaceholders(listener.topic()), bean, method);
            }
        }, method -> method.isAnnotationPresent(AsyncListener.class));
        return bean;
    }

    private void addListener(String queue, Object bean, Method method) {
        listeners.put(queue, new Object[]{bean, method});
    }

    /** {bean, method} of the queue's listener in this context, or null. */
    public Object[] getListener(String queue) {
        return listeners.get(queue);
    }
}
