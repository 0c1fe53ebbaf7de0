/*
 * Null-safe emptiness checks and concatenation of several iterables into one lazily iterated
 * sequence.
 */
package com.zalmevel.ebuilder.common.util;

import com.google.common.collect.Iterables;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(java.util.Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** A view of the iterables one after another (null ones are skipped). */
    @SafeVarargs
    public static <T> Iterable<T> concat(Iterable<? extends T>... iterables) {
        // Only the non-null iterables are collected, so iterating the result never dereferences a
        // null part; with no arguments or only nulls the result is empty.
        java.util.List<Iterable<? extends T>> parts = new java.util.ArrayList<>();
        for (Iterable<? extends T> it : iterables) {
            if (it != null) {
                parts.add(it);
            }
        }
        return Iterables.concat(parts);
    }
}
