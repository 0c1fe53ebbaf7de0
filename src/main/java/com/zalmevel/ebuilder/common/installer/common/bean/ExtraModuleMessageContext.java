/*
 * Carries the request for one non-web module import as a serializable message bean. It holds the
 * main and sub task ids, the old and new export ids, import languages, service name, tenant,
 * employee, import-export type, i18n flag and import type. Each field is set through its setter
 * after the no-argument constructor and read back unchanged, with no defaults or checks.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 非web模块导入的队列消息上下文，如需新增，可自行添加。
 */
public class ExtraModuleMessageContext implements Serializable {
    /**
     * Fixed serialization id; it must stay the same for serialized messages of this class to
     * deserialize after the class changes.
     */
    private static final long serialVersionUID = 6907047568872480714L;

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
    private String ieType;

    /**
     * 是否有多语言插件
     */
    private Boolean hasI18nPlugin;

    /**
     * 安装类型
     */
    private String importType;

    /**
     * The only constructor, so instances start with every field null and are filled through the
     * setters.
     */
    public ExtraModuleMessageContext() {
    }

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
     * Returns the stored list itself, so changes a caller makes to it change this message too.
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

    /**
     * Returns the raw Boolean, which is null when never set. Unlike
     * ExtraModuleImportResultContext, no false default is applied here, so unboxing the result can
     * throw NullPointerException.
     */
    public Boolean getHasI18nPlugin() {
        return hasI18nPlugin;
    }

    public void setHasI18nPlugin(Boolean hasI18nPlugin) {
        this.hasI18nPlugin = hasI18nPlugin;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }
}
