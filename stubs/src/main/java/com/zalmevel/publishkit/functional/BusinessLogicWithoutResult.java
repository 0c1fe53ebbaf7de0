// Stand-in for BusinessLogicWithoutResult of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.functional;

@FunctionalInterface
public interface BusinessLogicWithoutResult {
    void execute();
}
