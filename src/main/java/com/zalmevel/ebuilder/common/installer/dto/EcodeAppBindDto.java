/*
 * Holds the data that binds imported code to an app: tenant, task, export and employee ids; the
 * bind value; a target folder id; string flags for async publish, cloud and forced publish; the
 * app mode; template-binding parameters; and the app id. It is Serializable, has only accessors,
 * and stores every value as given.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import java.io.Serializable;
import java.util.Map;

public class EcodeAppBindDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable. Changing it breaks them.
     */
    private static final long serialVersionUID = 1122218728791093460L;
    /**
     * 租户ID
     */
    private String tenantKey;

    /**
     * 任务ID
     */
    private String taskId;

    /**
     * 迁移标识
     */
    private String exportId;

    /**
     * 用户
     */
    private String employeeId;

    /**
     * 关联字段
     */
    private String bindValue;


    /**
     * 转换的应用文件夹ID
     */
    private String fileId;

    /**
     * 异步发布
     */
    private String asyncPublishFlag;

    /**
     * cloud
     */
    private String cloudFlag;

    /*
     * 是否强制发布
     */
    private String forceNewFlag;

    /**
     * 应用类型
     */
    private String appMode;

    /**
     * 模板绑定参数
     */
    private Map<String, String> tplBindMap;

    /**
     * 应用id
     */
    private Long appId;

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getBindValue() {
        return bindValue;
    }

    public void setBindValue(String bindValue) {
        this.bindValue = bindValue;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * The flag is a String, so its meaning depends on the text value the caller compares against,
     * and it is null when unset.
     */
    public String getAsyncPublishFlag() {
        return asyncPublishFlag;
    }

    public void setAsyncPublishFlag(String asyncPublishFlag) {
        this.asyncPublishFlag = asyncPublishFlag;
    }

    public String getCloudFlag() {
        return cloudFlag;
    }

    public void setCloudFlag(String cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public String getForceNewFlag() {
        return forceNewFlag;
    }

    public void setForceNewFlag(String forceNewFlag) {
        this.forceNewFlag = forceNewFlag;
    }

    /**
     * Returns the stored map, not a copy, so changes made through it change this object.
     */
    public Map<String, String> getTplBindMap() {
        return tplBindMap;
    }

    public void setTplBindMap(Map<String, String> tplBindMap) {
        this.tplBindMap = tplBindMap;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Long, while taskId and the other ids here are Strings, so the two kinds are converted
     * differently.
     */
    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * A String here, while EbuilderInstallerSqlInfo keeps taskId as a Long.
     */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getExportId() {
        return exportId;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }
}
