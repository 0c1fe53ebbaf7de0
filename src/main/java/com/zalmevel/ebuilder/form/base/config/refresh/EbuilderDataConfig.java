/*
 * Holds form-data settings bound from properties under weaver.ebuilder.form.data: the batch size
 * for bulk data sync, an execution-time threshold for data-source data, and whether a
 * dwPermissionSql prefix is joined before queries. Defaults stay in place when a property is
 * absent or cannot convert.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description: 表单数据相关配置
 **/
@ConfigurationProperties(prefix = "weaver.ebuilder.form.data", ignoreInvalidFields = true)
public class EbuilderDataConfig {

    /**
     * 批量同步数据时的分批记录数
     */
    private Integer batchSyncDataMaxCount = 10000;

    /**
     * 数据源数据执行超时判定
     */
    private int dataExecTimeLimit = 3000;

    /**
     * 是否需要在查询前拼接 dwPermissionSql
     */
    public boolean enableDwPermissionSqlPrefix = true;

    public Integer getBatchSyncDataMaxCount() {
        return batchSyncDataMaxCount;
    }

    public void setBatchSyncDataMaxCount(Integer batchSyncDataMaxCount) {
        this.batchSyncDataMaxCount = batchSyncDataMaxCount;
    }

    public int getDataExecTimeLimit() {
        return dataExecTimeLimit;
    }

    public void setDataExecTimeLimit(int dataExecTimeLimit) {
        this.dataExecTimeLimit = dataExecTimeLimit;
    }

    /**
     * enableDwPermissionSqlPrefix is a public field, so code can read or change it directly as
     * well as through this accessor pair.
     */
    public boolean getEnableDwPermissionSqlPrefix() {
        return enableDwPermissionSqlPrefix;
    }

    public void setEnableDwPermissionSqlPrefix(boolean enableDwPermissionSqlPrefix) {
        this.enableDwPermissionSqlPrefix = enableDwPermissionSqlPrefix;
    }

}
