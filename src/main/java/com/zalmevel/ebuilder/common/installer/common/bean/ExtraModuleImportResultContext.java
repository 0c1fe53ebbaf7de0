/*
 * Carries the result of one non-web module import as a serializable bean. It holds the task,
 * export, language, tenant, employee and import-type fields also found in
 * ExtraModuleMessageContext, plus the coverage status, elapsed milliseconds and the count of items
 * handled. Values live only in private fields, reached through plain getters and setters with no
 * checks, so each one stays null until set. The one exception is getHasI18nPlugin, which reads an
 * unset flag as false.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 非web模块导入的队列消息上下文，如需新增返回项目可自行添加。
 *
 */
public class ExtraModuleImportResultContext  implements Serializable {
    /**
     * Fixed id for Java serialization. Keeping it unchanged lets instances serialized before a
     * field is added still deserialize; changing it makes those streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 9163384692251422450L;
    /**
     * 主任务id
     */
    private String mainTaskId;
    /**
     * 子任务id
     */
    private String taskId;
    /**
     * 旧exportId
     */
    private String oldExportId;
    /**
     * 新exportId
     */
    private String exportId;
    /**
     * 导入语言集合
     */
    private List<Integer> importLanguagesSet;

    /**
     * 业务线名称
     */
    private String serviceName;

    /**
     * 租户key
     */
    private String tenantKey;

    /**
     * 员工id
     */
    private String employeeId;

    /**
     * 导入导出类型
     */
    private String  ieType;

    /**
     * 模块覆盖状态
     */
    private String status;

    /**
     * 是否包含多语言内容
     */
    private Boolean hasI18nPlugin;

    /**
     * 安装耗时，单位：毫秒
     */
    private Long timeConsuming;

    /**
     * 模块覆盖了多少内容
     */
    private Integer handleCount;

    /**
     * 安装类型
     */
    private String importType;

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOldExportId() {
        return oldExportId;
    }

    public void setOldExportId(String oldExportId) {
        this.oldExportId = oldExportId;
    }

    public String getExportId() {
        return exportId;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    /**
     * Despite its name this is a List, so order and duplicates are kept. The getter hands back the
     * stored list itself, so edits a caller makes to it change this object.
     */
    public List<Integer> getImportLanguagesSet() {
        return importLanguagesSet;
    }

    public void setImportLanguagesSet(List<Integer> importLanguagesSet) {
        this.importLanguagesSet = importLanguagesSet;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getIeType() {
        return ieType;
    }

    public void setIeType(String ieType) {
        this.ieType = ieType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getHasI18nPlugin() {
        // An unset flag reads as false, so callers can unbox the result without a null check. The
        // field itself stays null, and toString prints that raw value.
        if (hasI18nPlugin == null){
            return false;
        }
        return hasI18nPlugin;
    }

    public void setHasI18nPlugin(Boolean hasI18nPlugin) {
        this.hasI18nPlugin = hasI18nPlugin;
    }

    /**
     * Returns the millisecond figure exactly as the caller set it; nothing in this class measures
     * time or rejects negative values.
     */
    public Long getTimeConsuming() {
        return timeConsuming;
    }

    public void setTimeConsuming(Long timeConsuming) {
        this.timeConsuming = timeConsuming;
    }

    public Integer getHandleCount() {
        return handleCount;
    }

    public void setHandleCount(Integer handleCount) {
        this.handleCount = handleCount;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    @Override
    public String toString() {
        // Covers only mainTaskId through hasI18nPlugin, so timeConsuming, handleCount and
        // importType never appear in this text. An unset hasI18nPlugin prints as null, not the
        // false that the getter returns.
        return "ExtraModuleImportResultContext{" +
                "mainTaskId='" + mainTaskId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", oldExportId='" + oldExportId + '\'' +
                ", exportId='" + exportId + '\'' +
                ", importLanguagesSet=" + importLanguagesSet +
                ", serviceName='" + serviceName + '\'' +
                ", tenantKey='" + tenantKey + '\'' +
                ", employeeId='" + employeeId + '\'' +
                ", ieType='" + ieType + '\'' +
                ", status='" + status + '\'' +
                ", hasI18nPlugin='" + hasI18nPlugin + '\'' +
                '}';
    }
}
