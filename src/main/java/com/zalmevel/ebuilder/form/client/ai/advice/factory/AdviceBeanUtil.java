/*
 * Collects every Spring bean of a given type from the ListableBeanFactory and sorts them by their
 * @Order annotation. The traverse methods apply a function or consumer to each bean in that order;
 * the annotation variants first drop beans that lack a given annotation or fail a filter on it.
 * The AI factories use getBeans to find candidate handlers.
 */
package com.zalmevel.ebuilder.form.client.ai.advice.factory;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
public class AdviceBeanUtil {

    @Autowired
    private ListableBeanFactory beanFactory;

    /**
     * Results line up with the sorted bean order; an empty bean set yields an empty list.
     */
    public <C, R> List<R> traverseSupply(Class<C> beanClass, Function<C, R> function) {
        List<C> beans = getBeans(beanClass);
        List<R> results = new ArrayList<>();
        beans.forEach(b -> results.add(function.apply(b)));
        return results;
    }

    public <C> void traverseRun(Class<C> beanClass, Consumer<C> consumer) {
        List<C> beans = getBeans(beanClass);
        beans.forEach(consumer);
    }

    /**
     * Always returns a new mutable list, never null, so callers such as getBeansByAnnotation can
     * remove entries from it.
     */
    public <C> List<C> getBeans(Class<C> beanClass) {
        Map<String, C> beansOfType = beanFactory.getBeansOfType(beanClass);
        if(Util.isEmpty(beansOfType)) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList so the result can be sorted and changed without touching the
        // map returned by the factory.
        List<C> beans = new ArrayList<>(beansOfType.values());
        if(Util.isEmpty(beans)) {
            return new ArrayList<>();
        }
        //按order排序
        beans = beans.stream().sorted(Comparator.comparingInt(e -> {
            Order order = e.getClass().getAnnotation(Order.class);
            if (order == null) {
                return Integer.MAX_VALUE;
            }
            return order.value();
        })).collect(Collectors.toList());
        return beans;
    }

    /**
     * Unlike the unfiltered traverseSupply, this returns null when no bean passes the annotation
     * check, so callers must test for null, not only for empty.
     */
    public <C,R,A extends Annotation> List<R> traverseSupply(Class<C> beanClass, Function<C, R> function, Class<A> annotationClass, Function<A,Boolean> annotationFilter) {
        List<C> beans = getBeansByAnnotation(beanClass, annotationClass, annotationFilter);
        if (Util.isEmpty(beans)) {
            return null;
        }
        List<R> results = new ArrayList<>();
        beans.forEach(b-> results.add(function.apply(b)));
        return results;
    }

    public <C,A extends Annotation> void traverseRun(Class<C> beanClass, Consumer<C> consumer, Class<A> annotationClass, Function<A,Boolean> annotationFilter) {
        List<C> beans = getBeansByAnnotation(beanClass, annotationClass, annotationFilter);
        if (Util.isNotEmpty(beans)) {
            beans.forEach(consumer);
        }
    }

    public <C,A extends Annotation> List<C> getBeansByAnnotation(Class<C> beanClass, Class<A> annotationClass, Function<A,Boolean> annotationFilter) {
        List<C> beans = getBeans(beanClass);
        // A bean is removed when it lacks the annotation, or when a filter is given and returns
        // false for it.
        beans.removeIf(b -> {
            A annotation = b.getClass().getAnnotation(annotationClass);
            if (annotation == null) {
                return true;
            }
            // A null filter keeps every annotated bean; a filter returning null throws
            // NullPointerException when its Boolean is unboxed.
            return annotationFilter != null && !annotationFilter.apply(annotation);
        });
        return beans;
    }
}
