/*
 * Holds remote-interface tuning values bound from the "weaver.ebuilder.form.remote" prefix. All
 * fields are primitives, so a property that is not set keeps the default written here, and a value
 * that fails conversion is skipped because of ignoreInvalidFields. The triggerEsbFlowTimeOut
 * getter clamps its value on every read, while the other getters return values exactly as they
 * were bound.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * EBuilder远程接口配置类
 */
@ConfigurationProperties(prefix = "weaver.ebuilder.form.remote", ignoreInvalidFields = true)
public class EbuilderRemoteConfig {
    // 系统接口超时时间
    private int interfaceOvertime = 10;
    // 接口每次请求获取分页默认为1000条
    private int limitDataPage = 1000;
    // 异步后处理
    private boolean asyncPostProcess = true;
    // 子表接口每次请求分页默认为2000条
    private int subFormLimitDataPage = 2000;
    // 接口根据条件每次请求获取数据默认为3000条
    private int conditionGetDataLimit = 3000;
    // 新版分组统计
    private boolean enableNewGroupStat = true;
    //是否开启简单查询
    private boolean enableSimpleQuery = true;

    // 触发esb流程超时时间
    private int triggerEsbFlowTimeOut = 60;

    /**
     * Starts as true. Like the other fields, it changes only through its setter or through
     * property binding.
     */
    private boolean execMonitor = true;

    /**
     * 统计搜索是否全文搜索
     */
    private boolean refreshTagFullSearch = false;

    /**
     * No range check is done here; zero or negative values are returned as bound, unlike the ESB
     * timeout below.
     */
    public int getInterfaceOvertime() {
        return interfaceOvertime;
    }

    public void setInterfaceOvertime(int interfaceOvertime) {
        this.interfaceOvertime = interfaceOvertime;
    }

    public boolean isEnableNewGroupStat() {
        return enableNewGroupStat;
    }

    public void setEnableNewGroupStat(boolean enableNewGroupStat) {
        this.enableNewGroupStat = enableNewGroupStat;
    }

    public boolean getEnableSimpleQuery() {
        return enableSimpleQuery;
    }

    public void setEnableSimpleQuery(boolean enableSimpleQuery) {
        this.enableSimpleQuery = enableSimpleQuery;
    }

    public int getLimitDataPage() {
        return limitDataPage;
    }

    public void setLimitDataPage(int limitDataPage) {
        this.limitDataPage = limitDataPage;
    }

    public int getSubFormLimitDataPage() {
        return subFormLimitDataPage;
    }

    public void setSubFormLimitDataPage(int subFormLimitDataPage) {
        this.subFormLimitDataPage = subFormLimitDataPage;
    }

    public int getConditionGetDataLimit() {
        return conditionGetDataLimit;
    }

    public void setConditionGetDataLimit(int conditionGetDataLimit) {
        this.conditionGetDataLimit = conditionGetDataLimit;
    }

    public int getTriggerEsbFlowTimeOut() {
        // The stored value is made positive and then capped at 300, so -90 reads as 90, 500 reads
        // as 300 and 60 stays 60. Math.abs leaves Integer.MIN_VALUE negative, so that one input
        // comes back as Integer.MIN_VALUE.
        return Math.min(Math.abs(triggerEsbFlowTimeOut), 300);
    }

    public void setTriggerEsbFlowTimeOut(int triggerEsbFlowTimeOut) {
        this.triggerEsbFlowTimeOut = triggerEsbFlowTimeOut;
    }

    public boolean getExecMonitor() {
        return execMonitor;
    }

    public void setExecMonitor(boolean execMonitor) {
        this.execMonitor = execMonitor;
    }

    public boolean getAsyncPostProcess() {
        return asyncPostProcess;
    }

    public void setAsyncPostProcess(boolean asyncPostProcess) {
        this.asyncPostProcess = asyncPostProcess;
    }

    public boolean getRefreshTagFullSearch() {
        return refreshTagFullSearch;
    }

    public void setRefreshTagFullSearch(boolean refreshTagFullSearch) {
        this.refreshTagFullSearch = refreshTagFullSearch;
    }
}
