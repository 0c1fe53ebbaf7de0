// Stand-in for IllegalCacheAccessException of the platform cache library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.base.exception;

public class IllegalCacheAccessException extends Exception {
    public IllegalCacheAccessException(String message) {
        super(message);
    }
}
