/*
 * Contract for a per-tenant background data job that can be started, interrupted and polled for
 * progress.
 */
package com.zalmevel.ebuilder.designer.sdk.runner;

import java.util.Map;

/**
 * 执行器接口
 */
public interface EbuilderDataRunner {

    /**
     * 获取当前类路径
     */
    String getClassPath();

    Map<String,Object> execute(String tenantKey);

    Map<String,Object> interruptProcess(String tenantKey);

    Map<String,Object> getProgress(String tenantKey);
}
