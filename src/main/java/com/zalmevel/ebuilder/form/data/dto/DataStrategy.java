/*
 * Holds four boolean switches for saving data: permission reset, async permission check, async
 * mark and change monitoring. Each constructor sets its arguments from left to right, and every
 * flag it leaves out keeps its field default. FormTableDatasDto hands out a default instance when
 * no strategy was set.
 */
package com.zalmevel.ebuilder.form.data.dto;

import java.io.Serializable;

public class DataStrategy implements Serializable {
    // 是否重置权限
    private boolean resetPermission = true;
    // 异步验证权限
    private boolean asnycPermission = false;
    // 异步标记可见
    private boolean asyncMark = false;
    // 是否需要数据变更监控
    private boolean needDataChangeMonitor = true;

    /**
     * Defaults: permission reset and change monitoring are on, and both async flags are off.
     */
    public DataStrategy() {
    }

    /**
     * Only the reset flag changes; monitoring stays on and both async flags stay off.
     */
    public DataStrategy(boolean resetPermission) {
        this.resetPermission = resetPermission;
    }

    /**
     * Monitoring keeps its default true, e.g. new DataStrategy(false, true, true) gives reset off,
     * both async flags on and monitoring on.
     */
    public DataStrategy(boolean resetPermission, boolean asnycPermission, boolean asyncMark) {
        this.resetPermission = resetPermission;
        this.asnycPermission = asnycPermission;
        this.asyncMark = asyncMark;
    }

    public DataStrategy(boolean resetPermission, boolean asnycPermission, boolean asyncMark, boolean needDataChangeMonitor) {
        this.resetPermission = resetPermission;
        this.asnycPermission = asnycPermission;
        this.asyncMark = asyncMark;
        this.needDataChangeMonitor = needDataChangeMonitor;
    }

    public boolean getResetPermission() {
        return resetPermission;
    }

    public void setResetPermission(boolean resetPermission) {
        this.resetPermission = resetPermission;
    }

    public boolean getAsnycPermission() {
        return asnycPermission;
    }

    public void setAsnycPermission(boolean asnycPermission) {
        this.asnycPermission = asnycPermission;
    }

    public boolean getAsyncMark() {
        return this.asyncMark;
    }

    public void setAsyncMark(boolean asyncMark) {
        this.asyncMark = asyncMark;
    }

    public boolean getNeedDataChangeMonitor() {
        return this.needDataChangeMonitor;
    }

    public void setNeedDataChangeMonitor(boolean needDataChangeMonitor) {
        this.needDataChangeMonitor = needDataChangeMonitor;
    }
}
