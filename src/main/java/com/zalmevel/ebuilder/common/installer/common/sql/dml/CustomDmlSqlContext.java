/*
 * Carries the inputs for one custom DML step: the SQL type, the statements to run and their
 * reverse statements, the target table, and ids for task, export, employee and tenant, plus two
 * data-source group names. It is a plain serializable bean with no logic, so each value is written
 * and read only through its setter and getter. Setters store the given references as they are, so
 * a caller that changes a list after setting it also changes what this context holds.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.dml;

import com.zalmevel.ebuilder.common.installer.common.enmus.CustomSqlTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义dml sql上下文
 */
public class CustomDmlSqlContext implements Serializable {

    /**
     * A fixed id lets serialized contexts be read back after the class is recompiled; changing it
     * makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 7362404015598006214L;
    /**
     * 自定义sql类型
     */
    private CustomSqlTypeEnum customSqlType;
    /**
     * 执行的sql集合
     */
    private List<String> sqlList;
    /**
     * 执行的反向sql集合
     */
    private List<String> reverseSqlList;
    /**
     * 数据表名
     */
    private String tableName;
    /**
     * 任务id
     */
    private Long taskId;
    /**
     * 新的导出id
     */
    private String newExportId;
    /**
     * 当前数据源分组
     */
    private String currentServiceName;
    /**
     * 执行数据源分组
     */
    private String executeSqlServiceName;
    /**
     * 人员id
     */
    private Long employeeId;
    /**
     * 租户key
     */
    private String tenantKey;

    public CustomSqlTypeEnum getCustomSqlType() {
        return customSqlType;
    }

    public void setCustomSqlType(CustomSqlTypeEnum customSqlType) {
        this.customSqlType = customSqlType;
    }

    public List<String> getSqlList() {
        return sqlList;
    }

    /**
     * Stores the caller's list itself, not a copy; null is accepted and returned unchanged by the
     * getter.
     */
    public void setSqlList(List<String> sqlList) {
        this.sqlList = sqlList;
    }

    public List<String> getReverseSqlList() {
        return reverseSqlList;
    }

    /**
     * The reverse list is kept separately from the forward list; nothing here checks that the two
     * lists have the same length or order.
     */
    public void setReverseSqlList(List<String> reverseSqlList) {
        this.reverseSqlList = reverseSqlList;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getNewExportId() {
        return newExportId;
    }

    public void setNewExportId(String newExportId) {
        this.newExportId = newExportId;
    }

    public String getCurrentServiceName() {
        return currentServiceName;
    }

    public void setCurrentServiceName(String currentServiceName) {
        this.currentServiceName = currentServiceName;
    }

    public String getExecuteSqlServiceName() {
        return executeSqlServiceName;
    }

    public void setExecuteSqlServiceName(String executeSqlServiceName) {
        this.executeSqlServiceName = executeSqlServiceName;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    @Override
    public String toString() {
        // Lists are rendered through their own toString, string fields are wrapped in single
        // quotes, and null fields print as null.
        return "CustomDmlSqlContext{" +
                "customSqlType=" + customSqlType +
                ", sqlList=" + sqlList +
                ", reverseSqlList=" + reverseSqlList +
                ", tableName='" + tableName + '\'' +
                ", taskId=" + taskId +
                ", newExportId='" + newExportId + '\'' +
                ", currentServiceName='" + currentServiceName + '\'' +
                ", executeSqlServiceName='" + executeSqlServiceName + '\'' +
                ", employeeId=" + employeeId +
                ", tenantKey='" + tenantKey + '\'' +
                '}';
    }
}
