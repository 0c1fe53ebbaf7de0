/*
 * Looks up every Spring bean of a given type, orders them by the Order annotation on each bean's
 * runtime class, and applies a function or consumer to each one. The annotation-aware overloads
 * first drop beans whose class lacks a given annotation or fails a predicate on it. They then move
 * beans marked with Async into a separate list. The remaining beans run in order on the calling
 * thread, and the Async ones are handed as tasks to one CompletableFutureUtil. getBeans returns a
 * fresh list, which these methods then shrink in place with removeIf.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.base.annotation.Async;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
public class AdviceBeanUtil {

    @Autowired
    private ListableBeanFactory beanFactory;

    /**
     * Results line up with getBeans order, one entry per bean, including any null the function
     * returns.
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
     * Beans without Order get Integer.MAX_VALUE and so sort last. Stream sorting is stable, so
     * ties keep the map's order. For example, Order(1), none and Order(-5) come out as -5, 1,
     * none.
     */
    @NotNull
    public <C> List<C> getBeans(Class<C> beanClass) {
        Map<String, C> beansOfType = beanFactory.getBeansOfType(beanClass);
        List<C> beans = new ArrayList<>(beansOfType.values());
        // 根据@Order注解排序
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
     * Returns null rather than an empty list when no bean passes the filter, so callers must check
     * for null. annotationClass and annotationFilter are used without null checks here.
     * Synchronous results come first, and the async results from cfu.get are appended after them.
     */
    public <C, R, A extends Annotation> List<R> traverseSupply(Class<C> beanClass, Function<C, R> function, Class<A> annotationClass, Function<A, Boolean> annotationFilter) {
        List<C> beans = getBeans(beanClass);
        beans.removeIf(b -> {
            A annotation = b.getClass().getAnnotation(annotationClass);
            if (annotation == null) {
                return true;
            }
            return !annotationFilter.apply(annotation);
        });
        if (Util.isEmpty(beans)) {
            return null;
        }
        // 有@Async注解的异步执行
        List<R> results = new ArrayList<>();
        // This must run before the synchronous loop, because it removes the Async beans from beans
        // and they would otherwise also run on this thread.
        List<C> asyncBeans = splitAsyncBeans(beans);
        beans.forEach(b -> results.add(function.apply(b)));
        if (Util.isNotEmpty(asyncBeans)) {
            // The task name is the method name followed by the bean type's simple name, e.g.
            // traverseSupplyFooAdvice.
            CompletableFutureUtil<R> cfu = new CompletableFutureUtil<>("traverseSupply" + beanClass.getSimpleName());
            asyncBeans.forEach(b -> cfu.addSupplyFuture(() -> function.apply(b)));
            cfu.doAll();
            results.addAll(cfu.get());
        }
        return results;
    }

    /**
     * Uses getBeansByAnnotation, so a null annotationClass means every bean of the type takes
     * part. If nothing matches, nothing runs.
     */
    public <C, A extends Annotation> void traverseRun(Class<C> beanClass, Consumer<C> consumer, Class<A> annotationClass, Function<A, Boolean> annotationFilter) {
        List<C> beans = getBeansByAnnotation(beanClass, annotationClass, annotationFilter);
        if (Util.isNotEmpty(beans)) {
            List<C> asyncBeans = splitAsyncBeans(beans);
            beans.forEach(consumer);
            if (Util.isNotEmpty(asyncBeans)) {
                CompletableFutureUtil<Void> cfu = new CompletableFutureUtil<>("traverseRun" + beanClass.getSimpleName());
                asyncBeans.forEach(b -> cfu.addRunnableFuture(() -> consumer.accept(b)));
                cfu.doAll();
            }
        }
    }

    /**
     * Mutates the given list, which must be modifiable, and keeps the relative order of the beans
     * on both sides of the split.
     */
    @NotNull
    private static <C> List<C> splitAsyncBeans(List<C> beans) {
        List<C> asyncBeans = new ArrayList<>();
        beans.removeIf(b -> {
            Async async = b.getClass().getAnnotation(Async.class);
            if (async != null) {
                asyncBeans.add(b);
                return true;
            }
            return false;
        });
        return asyncBeans;
    }

    /**
     * A null annotationClass returns all beans unfiltered. A null annotationFilter keeps every
     * bean whose class carries the annotation.
     */
    @Nullable
    public <C, A extends Annotation> List<C> getBeansByAnnotation(Class<C> beanClass, Class<A> annotationClass, Function<A, Boolean> annotationFilter) {
        List<C> beans = getBeans(beanClass);
        if (Util.isEmpty(beans) || annotationClass == null) {
            return beans;
        }
        beans.removeIf(b -> {
            A annotation = b.getClass().getAnnotation(annotationClass);
            if (annotation == null) {
                return true;
            }
            return annotationFilter != null && !annotationFilter.apply(annotation);
        });
        return beans;
    }
}
