/*
 * Holds one stored SQL record tied to an import task: the SQL text, the field name it belongs to,
 * the export id, the task id, the service name, the tenant, and audit columns for creator, created
 * and updated times and a delete flag. The two Date fields are formatted as yyyy-MM-dd HH:mm:ss
 * when fastjson serializes them, and Swagger labels them in the API model. It can be built empty
 * and filled by setters, or built all at once through the full constructor.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable but declares no serialVersionUID, so the JVM computes one from the class
 * structure.
 */
public class EbuilderInstallerSqlInfo implements Serializable {
    /**
     * 主键id
     */
    private Long id;
    /**
     * 创建时间
     */
    @ApiModelProperty("创建时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
    /** 修改时间 */
    @ApiModelProperty("修改时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date updateTime;
    /**
     * 创建人id
     */
    private Long creator;
    /**
     * 删除标识
     */
    private int deleteType = 0;
    /**
     * 租户
     */
    private String tenantKey;
    /**
     * 任务id
     */
    private Long taskId;
    /**
     * 迁移标识
     */
    private String eid;
    /**
     * 字段名称
     */
    private String fieldName;
    /**
     * 迁移的语句内容
     */
    private String sqlData;
    /**
     * 服务名称
     */
    private String serviceName;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the same Date instance that is stored, so changing it through the returned reference
     * changes this record.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    /**
     * Primitive int that starts at 0, so a record built empty reads 0 here and never null.
     */
    public int getDeleteType() {
        return deleteType;
    }

    /**
     * Any int is accepted. The code places no limit on which values count as deleted.
     */
    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    /**
     * Long here, while the other DTOs in this package keep taskId as a String.
     */
    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * The raw SQL text of this record, returned unchanged.
     */
    public String getSqlData() {
        return sqlData;
    }

    public void setSqlData(String sqlData) {
        this.sqlData = sqlData;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Leaves deleteType at 0 and every other field null.
     */
    public EbuilderInstallerSqlInfo() {
    }

    /**
     * Eleven arguments in declaration order. An explicit deleteType argument replaces the 0
     * default, and neighbouring arguments of the same type can be swapped without a compiler
     * error.
     */
    public EbuilderInstallerSqlInfo(Long id, Date createTime, Date updateTime, Long creator, int deleteType, String tenantKey, Long taskId, String eid, String fieldName, String sqlData, String serviceName) {
        this.id = id;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.creator = creator;
        this.deleteType = deleteType;
        this.tenantKey = tenantKey;
        this.taskId = taskId;
        this.eid = eid;
        this.fieldName = fieldName;
        this.sqlData = sqlData;
        this.serviceName = serviceName;
    }
}
