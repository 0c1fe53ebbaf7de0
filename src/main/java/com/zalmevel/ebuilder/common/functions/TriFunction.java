package com.zalmevel.ebuilder.common.functions;

/**
 * A function of three arguments.
 */
@FunctionalInterface
public interface TriFunction<A, B, C, R> {
    /**
     * The arguments arrive in declared order, and apply may throw no checked exception.
     */
    R apply(A a, B b, C c);
}
