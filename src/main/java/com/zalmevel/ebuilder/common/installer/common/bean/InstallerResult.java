/*
 * Holds the result record of one install task as a serializable bean whose fields are set and read
 * through plain accessors. The one method with logic, getIeFuncSwitch, turns ieFuncSwitchMap into
 * a per-key flag that reads false whenever the map is absent or empty or the key is missing.
 * toString renders only part of the fields.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * 应用安装结果实体类
 */
public class InstallerResult implements Serializable {
   /**
    * Pinned so that instances serialized earlier still deserialize after compatible changes; a new
    * value makes them fail with InvalidClassException.
    */
   private   static final long serialVersionUID = -8297121530779459643L;
    private Long id;

    private Long taskId;

    private String status;

    private Long employeeId;

    private String tenantKey;

    /**
     * Date is mutable and the getter returns the stored instance, so a caller that changes it also
     * changes this record; updateTime behaves the same way.
     */
    private Date createTime;

    /**
     * Boxed, so it can be null as well as any number; nothing in this class limits the values.
     */
    private Integer isUndo;

    private Long oldAppId;

    private Long newAppId;

    private String appName;

    private Long fileId;
    /**
     * 映射id
     */
    private String imgIdMap;

    private String ietype;
    /**
     * 老的导出任务
     */
    private String oldExportId;
    /**
     * 新的导出任务
     */
    private String newExportId;
    /**
     * 任务更新时间
     */
    private Date updateTime;
    /**
     * 回滚状态
     */
    private Integer rollBackStatus;

    /**
     * Read by getIeFuncSwitch. The setter stores the caller's map itself, so later edits to that
     * map change what getIeFuncSwitch returns.
     */
    private Map<String, Boolean> ieFuncSwitchMap;

    /** 总运行时长 */
    @ApiModelProperty(value = "总运行时长")
    private long totalRunTime;

    /**
     * 导入类型
     */
    private String importType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getIsUndo() {
        return isUndo;
    }

    public void setIsUndo(Integer isUndo) {
        this.isUndo = isUndo;
    }

    public Long getOldAppId() {
        return oldAppId;
    }

    public void setOldAppId(Long oldAppId) {
        this.oldAppId = oldAppId;
    }

    public Long getNewAppId() {
        return newAppId;
    }

    public void setNewAppId(Long newAppId) {
        this.newAppId = newAppId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getImgIdMap() {
        return imgIdMap;
    }

    public void setImgIdMap(String imgIdMap) {
        this.imgIdMap = imgIdMap;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public String getOldExportId() {
        return oldExportId;
    }

    public void setOldExportId(String oldExportId) {
        this.oldExportId = oldExportId;
    }

    public String getNewExportId() {
        return newExportId;
    }

    public void setNewExportId(String newExportId) {
        this.newExportId = newExportId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Map<String, Boolean> getIeFuncSwitchMap() {
        return ieFuncSwitchMap;
    }

    public void setIeFuncSwitchMap(Map<String, Boolean> ieFuncSwitchMap) {
        this.ieFuncSwitchMap = ieFuncSwitchMap;
    }

    /**
     * Returns false when the map is null or empty, since MapUtils.isEmpty covers both cases, and
     * false for a key the map lacks; otherwise it returns the stored flag. Example: with {"a":
     * true}, key "a" gives true and key "b" gives false; with a null map, every key gives false.
     */
    public boolean getIeFuncSwitch(String key) {
        if (MapUtils.isEmpty(this.ieFuncSwitchMap)) {
            return false;
        }
        return ieFuncSwitchMap.getOrDefault(key, false);
    }

    /**
     * Covers the fields from id through newExportId. updateTime, rollBackStatus, ieFuncSwitchMap,
     * totalRunTime and importType are left out of the text.
     */
    @Override
    public String toString() {
        return "InstallerResult{" +
                "id=" + id +
                ", taskId=" + taskId +
                ", status='" + status + '\'' +
                ", employeeId=" + employeeId +
                ", tenantKey='" + tenantKey + '\'' +
                ", createTime=" + createTime +
                ", isUndo=" + isUndo +
                ", oldAppId=" + oldAppId +
                ", newAppId=" + newAppId +
                ", appName='" + appName + '\'' +
                ", fileId=" + fileId +
                ", imgIdMap='" + imgIdMap + '\'' +
                ", ietype='" + ietype + '\'' +
                ", oldExportId='" + oldExportId + '\'' +
                ", newExportId='" + newExportId + '\'' +
                '}';
    }

    public Integer getRollBackStatus() {
        return rollBackStatus;
    }

    public void setRollBackStatus(Integer rollBackStatus) {
        this.rollBackStatus = rollBackStatus;
    }

    /**
     * Primitive, so it reads 0 until set and can never be null, unlike the boxed ids and times.
     */
    public long getTotalRunTime() {
        return totalRunTime;
    }

    public void setTotalRunTime(long totalRunTime) {
        this.totalRunTime = totalRunTime;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }
}
