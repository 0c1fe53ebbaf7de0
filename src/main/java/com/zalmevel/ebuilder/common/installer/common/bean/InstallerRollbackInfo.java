/*
 * Holds one rollback record for an install task. It is built either empty, to be filled through
 * setters, or from an InstallerRollBackContext. The context constructor copies identity fields
 * from the context, fixes the record id, and stores the whole context as a fastjson string in
 * rollbackInfo. Timestamps, deleteType, storeMode, status, failure text, the per-detail maps and
 * the runtime stay null until set through their setters.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;

public class InstallerRollbackInfo implements Serializable {
    /**
     * Pinned so that stored serialized instances stay readable after compatible changes; altering
     * it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -8492338170440039725L;

    private Long id;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    private Long creator;

    private Integer deleteType;

    private String tenantKey;

    private Long taskId;

    private String newExportId;

    private String serviceName;

    private String publishGroupKey;
    /**
     * 使用的存储方式
     */
    private String storeMode;

    private String rollbackInfo;

    private String rollStatus;

    private String failMsg;
    /**
     * 安装任务明细的状态
     */
    private Map<Long, String> detailStatusMap;
    /**
     * 安装任务明细运行时长
     */
    private Map<Long, Long> detailRunTimeMap;

    /** 回滚运行时长 */
    private Long rollbackRuntime;

  /**
   * The context must not be null, since it is read straight away. If it carries no rollbackInfoId,
   * a new id is generated and written back into the context, so every later record built from that
   * same context reuses the id. Example: the first call on a fresh context generates an id, and a
   * second call returns a record with that same id.
   */
  public InstallerRollbackInfo(InstallerRollBackContext rollBackContext) {
      Long rollbackInfoId = rollBackContext.getRollbackInfoId();
      if(Objects.isNull(rollbackInfoId)){
         // The id is written back before the JSON snapshot below, so the context handed to
         // toJSONString already holds this id.
         this.id= IdGenerator.generate();
         rollBackContext.setRollbackInfoId(this.id);
      }else{
          this.id=rollbackInfoId;
      }
      this.creator=rollBackContext.getEmployeeId();
      this.tenantKey=rollBackContext.getTenantKey();
      this.taskId=rollBackContext.getTaskId();
      this.newExportId=rollBackContext.getNewExportId();
      this.serviceName=rollBackContext.getServiceName();
      // Copied from the context's publishkit group key even though this field is named
      // publishGroupKey.
      this.publishGroupKey=rollBackContext.getPublishkitGroupKey();
      // Takes a snapshot of the context's state at this moment; later changes to the context do
      // not alter the stored string.
      this.rollbackInfo= JSON.toJSONString(rollBackContext);
  }
    /**
     * Leaves every field null; the instance is filled through the setters.
     */
    public InstallerRollbackInfo() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Integer getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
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

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getRollbackInfo() {
        return rollbackInfo;
    }

    public void setRollbackInfo(String rollbackInfo) {
        this.rollbackInfo = rollbackInfo;
    }

    public String getPublishGroupKey() {
        return publishGroupKey;
    }

    public void setPublishGroupKey(String publishGroupKey) {
        this.publishGroupKey = publishGroupKey;
    }

    public String getRollStatus() {
        return rollStatus;
    }

    public void setRollStatus(String rollStatus) {
        this.rollStatus = rollStatus;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    /**
     * Returns the stored map itself, not a copy, so edits by callers change this record;
     * detailRunTimeMap behaves the same way.
     */
    public Map<Long, String> getDetailStatusMap() {
        return detailStatusMap;
    }

    public void setDetailStatusMap(Map<Long, String> detailStatusMap) {
        this.detailStatusMap = detailStatusMap;
    }

    public String getStoreMode() {
        return storeMode;
    }

    public void setStoreMode(String storeMode) {
        this.storeMode = storeMode;
    }

    public Map<Long, Long> getDetailRunTimeMap() {
        return detailRunTimeMap;
    }

    public void setDetailRunTimeMap(Map<Long, Long> detailRunTimeMap) {
        this.detailRunTimeMap = detailRunTimeMap;
    }

    public Long getRollbackRuntime() {
        return rollbackRuntime;
    }

    public void setRollbackRuntime(Long rollbackRuntime) {
        this.rollbackRuntime = rollbackRuntime;
    }
}
