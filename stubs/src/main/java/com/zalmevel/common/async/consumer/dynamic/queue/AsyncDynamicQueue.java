// Stand-in for the platform's message-queue library: a bean that registers queue names at start
// (AsyncContainer.setAsyncDynamicQueue).
package com.zalmevel.common.async.consumer.dynamic.queue;

public interface AsyncDynamicQueue {

    String initAsyncDynamicQueue();
}
