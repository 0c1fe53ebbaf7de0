/*
 * Holds one ID mapping row as a plain mutable bean: a surrogate id, audit timestamps and tenant
 * data, a source value with the values it took on export and on import plus the system each
 * belongs to, the table, task and service the row concerns, three spare string columns and a
 * link-set string. Callers fill it through setters and read it back through getters, with no
 * validation, defaults or derived values. toString prints every field in declaration order for
 * logging.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * ID映射记录
 **/
public class IdMappingRecordDTO implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after the class is recompiled;
     * changing it makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4386671283490790585L;

    /**
     * No field is checked or defaulted: each stays null until its setter runs, and toString then
     * prints null for it.
     */
    private Long id;
    private Date createTime;
    private Date updateTime;
    private String tenantKey;
    private String creator;

    /**
     * 删除标记
     */
    private Integer deleteType;

    /**
     * 源ID
     */
    private Object sourceId;

    /**
     * 导出时对应ID
     */
    private Object exportId;

    /**
     * 导入时对应ID
     */
    private Object importId;

    /**
     * 版本信息
     */
    private Integer versionInfo;

    /**
     * 处理模式
     */
    private Integer processMode;

    /**
     * 源数据系统ID
     */
    private String sourceTargetId;

    /**
     * 导出数据对应系统ID
     */
    private String exportTargetId;

    /**
     * 导入数据对应系统ID
     */
    private String importTargetId;

    /**
     * 导入导出类型
     */
    private String ieType;

    /**
     * 数据表名
     */
    private String tableName;

    /**
     * 任务ID
     */
    private String taskId;

    /**
     * 实现服务名
     */
    private String serviceName;

    /**
     * Three untyped spare string columns; nothing in this class gives them a meaning, so their
     * content is whatever callers store.
     */
    private String column1;
    private String column2;
    private String column3;

    /**
     * 映射链接集合
     */
    private String relationLinkSet;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * The Date is stored and later returned as the same mutable instance, so a caller who changes
     * it afterwards also changes this record's createTime; updateTime behaves the same way.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Integer getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Object getSourceId() {
        return sourceId;
    }

    /**
     * Accepts a value of any type, and getSourceId hands the same reference back, so callers must
     * cast it to the type they stored. For Java serialization of this record to succeed the value
     * must itself be Serializable, or writeObject throws NotSerializableException; exportId and
     * importId follow the same rule.
     */
    public void setSourceId(Object sourceId) {
        this.sourceId = sourceId;
    }

    public Object getExportId() {
        return exportId;
    }

    public void setExportId(Object exportId) {
        this.exportId = exportId;
    }

    public Object getImportId() {
        return importId;
    }

    public void setImportId(Object importId) {
        this.importId = importId;
    }

    public Integer getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(Integer versionInfo) {
        this.versionInfo = versionInfo;
    }

    public Integer getProcessMode() {
        return processMode;
    }

    public void setProcessMode(Integer processMode) {
        this.processMode = processMode;
    }

    public String getSourceTargetId() {
        return sourceTargetId;
    }

    public void setSourceTargetId(String sourceTargetId) {
        this.sourceTargetId = sourceTargetId;
    }

    public String getExportTargetId() {
        return exportTargetId;
    }

    public void setExportTargetId(String exportTargetId) {
        this.exportTargetId = exportTargetId;
    }

    public String getImportTargetId() {
        return importTargetId;
    }

    public void setImportTargetId(String importTargetId) {
        this.importTargetId = importTargetId;
    }

    public String getIeType() {
        return ieType;
    }

    public void setIeType(String ieType) {
        this.ieType = ieType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getColumn1() {
        return column1;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public String getColumn2() {
        return column2;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public String getColumn3() {
        return column3;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public String getRelationLinkSet() {
        return relationLinkSet;
    }

    public void setRelationLinkSet(String relationLinkSet) {
        this.relationLinkSet = relationLinkSet;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while the Long, Integer, Date and Object
        // fields are printed bare, so a null String shows as 'null' and a null Integer as null.
        // Dates use Date.toString, which formats in the default time zone, and the Object ids use
        // their own toString. Example: tenantKey "t1" and versionInfo 2 appear as tenantKey='t1'
        // and versionInfo=2.
        return "IdMappingRecordDTO{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", tenantKey='" + tenantKey + '\'' +
                ", creator='" + creator + '\'' +
                ", deleteType=" + deleteType +
                ", sourceId=" + sourceId +
                ", exportId=" + exportId +
                ", importId=" + importId +
                ", versionInfo=" + versionInfo +
                ", processMode=" + processMode +
                ", sourceTargetId='" + sourceTargetId + '\'' +
                ", exportTargetId='" + exportTargetId + '\'' +
                ", importTargetId='" + importTargetId + '\'' +
                ", ieType='" + ieType + '\'' +
                ", tableName='" + tableName + '\'' +
                ", taskId='" + taskId + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", column1='" + column1 + '\'' +
                ", column2='" + column2 + '\'' +
                ", column3='" + column3 + '\'' +
                ", relationLinkSet='" + relationLinkSet + '\'' +
                '}';
    }
}
