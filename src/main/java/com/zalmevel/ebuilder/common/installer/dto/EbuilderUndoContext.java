/*
 * Carries what a rollback needs: the operator, the tenant, the target service and its application
 * name, the task id, and the primary keys as the string form of a map. It is deprecated and has
 * only plain accessors.
 */
package com.zalmevel.ebuilder.common.installer.dto;

/**
 * Deprecated, so uses compile with a warning but still work.
 */
@Deprecated
public class EbuilderUndoContext {

    /**
     * 操作人
     */
    private Long employeeId;

    /**
     * 租户标识
     */
    private String tenantKey;

    /**
     * 回滚服务的名称
     */
    private String serviceName;

    /**
     * 服务所属的应用名称
     */
    private String applicationName;

    /**
     * 任务ID
     */
    private Long TaskId;

    /**
     * 主键信息 Map 集合的字符串形式
     */
    private String primaryMap;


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

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * The field is spelled TaskId, but the accessors make the bean property taskId.
     */
    public Long getTaskId() {
        return TaskId;
    }

    /**
     * Assigns without this because the field name TaskId differs in case from the parameter
     * taskId.
     */
    public void setTaskId(Long taskId) {
        TaskId = taskId;
    }

    /**
     * Stays a String, so callers must parse it back into a map themselves.
     */
    public String getPrimaryMap() {
        return primaryMap;
    }

    public void setPrimaryMap(String primaryMap) {
        this.primaryMap = primaryMap;
    }
}
