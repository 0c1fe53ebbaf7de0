// Stand-in for BusinessLogicWithResult of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.functional;

@FunctionalInterface
public interface BusinessLogicWithResult<T> {
    T execute();
}
