// Stand-in for the platform's RPC client wiring: sets every @RpcReference field to a proxy of the bean of this
// program that has the field's type. The proxy looks the bean up at its first call (so the order of bean creation
// and cycles do not matter); where the program has no such bean, that call fails with an error naming the field.
package com.zalmevel.framework.rpc.support;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Component
public class RpcReferenceBeanPostProcessor implements BeanPostProcessor, ApplicationContextAware {

    private ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        ReflectionUtils.doWithFields(ClassUtils.getUserClass(bean), field -> {
            ReflectionUtils.makeAccessible(field);
            ReflectionUtils.setField(field, bean, proxy(field, beanName));
        }, field -> field.isAnnotationPresent(RpcReference.class));
        return bean;
    }

    private Object proxy(Field field, String ownerName) {
        Class<?> type = field.getType();
        ProxyFactory factory = new ProxyFactory();
        if (type.isInterface()) {
            factory.addInterface(type);
        } else {
            factory.setProxyTargetClass(true);
        }
        factory.setTargetSource(new TargetSource() {
            private volatile Object target;

            @Override
            public Class<?> getTargetClass() {
                return type;
            }

            @Override
            public boolean isStatic() {
                return false;
            }

            @Override
            public Object getTarget() {
                if (target == null) {
                    target = resolve(field, ownerName);
                }
                return target;
            }

            @Override
            public void releaseTarget(Object target) {
                // the bean stays
            }
        });
        return factory.getProxy(type.getClassLoader());
    }

    /**
     * The bean of the field's type that autowiring would pick (the only candidate or the primary one), else the only
     * bean of the type, else the only one that is neither the owner itself nor a "Default..." fallback.
     */
    private Object resolve(Field field, String ownerName) {
        Class<?> type = field.getType();
        Object unique = context.getBeanProvider(type).getIfUnique();
        if (unique != null) {
            return unique;
        }
        Map<String, ?> beans = context.getBeansOfType(type);
        if (beans.size() == 1) {
            return beans.values().iterator().next();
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
