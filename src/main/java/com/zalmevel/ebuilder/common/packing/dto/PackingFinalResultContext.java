/*
 * Serializable carrier of the final packing outcome, built by its three-argument constructor from
 * a packing result, the stored packing status and a service name. The constructor chooses between
 * a single export item and a whole application depending on whether the status carries an app id,
 * turns the result's status text into a success flag and parses numeric strings into Longs.
 * Everything else is plain getters and setters.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.common.bean.PackingResult;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

/**
 * E搭送审前最终结果信息载体
 *
 */
public class PackingFinalResultContext implements Serializable {
    private static final long serialVersionUID = 8909380104201210674L;
    /**
     * 任务编号
     */
    private Long taskId;
    /**
     * 导出项所在服务标识
     */
    private String serviceName;
    /**
     * 导出项编码，对应导出项js文件名
     */
    private String ietype;
    /**
     * 导出项id，从js配置中解析获得
     */
    private String exportId;
    /**
     * 导出项名称，从js配置中解析获得
     */
    private String exportName;
    /**
     * 应用编号
     */
    private Long appId;
    /**
     * 应用名称
     */
    private String appName;

    /**
     * 结果
     */
    private Boolean resultSuccess;

    /**
     * 组合键（json格式）
     * 当打包结果为失败时，此属性无意义
     */
    private String publishkitGroupKey;

    /**
     * 打包后的文件id
     * 当打包结果为失败时，此属性无意义
     */
    private Long exportFileId;

    /**
     * 发布包提交人id
     */
    private Long employeeId;

    /**
     * Tenant key, eteamsId and user id are copied from the packing status unchanged.
     */
    private String tenantKey;
    private String eteamsId;
    private Long userId;


    /**
     * Leaves every field null until setters run.
     */
    public PackingFinalResultContext() {
    }

    /**
     * 解析生成context对象
     *
     * @param packingResult
     * @param packingStatus
     * @param serviceName
     */
    public PackingFinalResultContext(PackingResult packingResult, EbuilderPackingStatus packingStatus, String serviceName) {
        // Both packingResult and packingStatus are dereferenced at once, so either being null
        // throws NullPointerException.
        this.taskId = packingResult.getTaskId();
        this.exportFileId = packingResult.getFileId();
        this.serviceName = serviceName;
        this.ietype = packingStatus.getIetype();
        // With no app id the export id and name come straight from the status and appId and
        // appName stay null; with an app id of 1024 and name Sales, appId becomes 1024L, exportId
        // the string 1024 and exportName Sales.
        if (Objects.isNull(packingStatus.getAppId())) {
            this.exportId = packingStatus.getExportId();
            this.exportName = packingStatus.getExportName();
        } else {
            // Long.parseLong throws NumberFormatException for non-numeric text such as abc, which
            // aborts construction.
            this.appId = Long.parseLong(packingStatus.getAppId());
            this.appName = packingStatus.getAppName();
            // 整应用迁移时 exportId 与 appId 相同
            this.exportId = this.appId.toString();
            this.exportName = this.appName;
        }
        // Calling equalsIgnoreCase on the literal makes a null status yield false; SUCCESS or
        // Success yield true and any other text false.
        this.resultSuccess = "success".equalsIgnoreCase(packingResult.getStatus());
        this.publishkitGroupKey = packingStatus.getPublishkitGroupKey();
        // A null employee id stays null; otherwise the string is parsed, so non-numeric text
        // throws NumberFormatException.
        this.employeeId = Optional.ofNullable(packingStatus.getEmployeeId()).map(Long::parseLong).orElse(null);

        this.tenantKey = packingStatus.getTenantKey();
        this.eteamsId = packingStatus.getEteamsId();
        this.userId = packingStatus.getUserId();
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public String getExportId() {
        return exportId;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * A Boolean object: the three-argument constructor always sets true or false, but the
     * no-argument constructor leaves it null.
     */
    public Boolean getResultSuccess() {
        return resultSuccess;
    }

    public void setResultSuccess(Boolean resultSuccess) {
        this.resultSuccess = resultSuccess;
    }

    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
    }

    public Long getExportFileId() {
        return exportFileId;
    }

    public void setExportFileId(Long exportFileId) {
        this.exportFileId = exportFileId;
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

    public String getEteamsId() {
        return eteamsId;
    }

    public void setEteamsId(String eteamsId) {
        this.eteamsId = eteamsId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
