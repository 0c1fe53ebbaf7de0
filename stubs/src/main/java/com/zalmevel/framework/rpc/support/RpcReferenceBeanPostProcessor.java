// Stand-in for the platform's RPC client wiring: sets every @RpcReference field to the bean of this program that
// has the field's type. Interface fields get a proxy that looks the bean up at the first call (so the order of
// bean creation and cycles do not matter); class fields are set once all singletons exist.
package com.zalmevel.framework.rpc.support;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Component
public class RpcReferenceBeanPostProcessor implements BeanPostProcessor, ApplicationContextAware, SmartInitializingSingleton {

    private static final Logger LOG = LoggerFactory.getLogger(RpcReferenceBeanPostProcessor.class);

    private ApplicationContext context;
    private final List<Object[]> pending = new ArrayList<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        ReflectionUtils.doWithFields(ClassUtils.getUserClass(bean), field -> {
            ReflectionUtils.makeAccessible(field);
            if (field.getType().isInterface()) {
                ReflectionUtils.setField(field, bean, proxy(field, beanName));
            } else {
                synchronized (pending) {
                    pending.add(new Object[]{bean, field, beanName});
                }
            }
        }, field -> field.isAnnotationPresent(RpcReference.class));
        return bean;
    }

    @Override
    public void afterSingletonsInstantiated() {
        synchronized (pending) {
            for (Object[] p : pending) {
                Field field = (Field) p[1];
                try {
                    ReflectionUtils.setField(field, p[0], resolve(field, (String) p[2]));
                } catch (IllegalStateException e) {
                    LOG.warn("{} (the field stays null)", e.getMessage());
                }
            }
            pending.clear();
        }
    }

    private Object proxy(Field field, String ownerName) {
        Class<?> type = field.getType();
        Object[] target = new Object[1];
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "RpcReference(" + type.getName() + ")";
                    default:
                        break;
                }
            }
            if (target[0] == null) {
                target[0] = resolve(field, ownerName);
            }
            try {
                return method.invoke(target[0], args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        };
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * The bean of the field's type; among several, the primary one, else the only one that is not the owner
     * itself nor a "Default..." fallback.
     */
    private Object resolve(Field field, String ownerName) {
        Class<?> type = field.getType();
        Map<String, ?> beans = context.getBeansOfType(type);
        if (beans.size() == 1) {
            return beans.values().iterator().next();
        }
        Object unique = context.getBeanProvider(type).getIfUnique();
        if (unique != null) {
            return unique;
        }
        List<Object> candidates = new ArrayList<>();
        beans.forEach((name, bean) -> {
            if (!name.equals(ownerName) && !ClassUtils.getUserClass(bean).getSimpleName().startsWith("Default")) {
                candidates.add(bean);
            }
        });
        if (candidates.size() == 1) {
            return candidates.get(0);
        }
        throw new IllegalStateException("@RpcReference " + field.getDeclaringClass().getName() + "." + field.getName()
                + ": " + (beans.isEmpty() ? "no bean" : beans.size() + " beans " + beans.keySet())
                + " of type " + type.getName() + " in this program");
    }
}
