/*
 * Holds one rollback detail record as a mutable, serializable bean. It carries audit fields (id,
 * times, creator, deleteType, tenantKey), a link to its parent through rollbackInfoId, and the SQL
 * type, batch number, rollback statement text, status, retry count and service names for that
 * step. Every field is read and written only through plain getter/setter pairs that store and
 * return the value as given, with no validation, defaults or derived values.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Description: 安装回退数据详情
 */
public class InstallerRollbackInfoDetail implements Serializable {
	/**
	 * The fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes; changing it makes those instances fail to deserialize with
	 * InvalidClassException.
	 */
	private final static long serialVersionUID = -1769816062191882273L;
	
	/**
	 * Boxed Long, so id stays null until setId is called; the same holds for every Long, Integer,
	 * String and LocalDateTime field in this class.
	 */
	private Long id;

    /**
     * LocalDateTime carries no time zone, so createTime and updateTime mean whatever zone the
     * caller assumed when setting them.
     */
    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    private Long creator;

    /**
     * The only primitive field: it defaults to 0 and can never be null, unlike the boxed fields.
     */
    private int deleteType;

    /**
     * tenantKey and eid are separate fields; setting one never updates the other.
     */
    private String tenantKey;
    /**
     * 数据回退信息id
     */
    private Long rollbackInfoId;
    /**
     * insert delete update ddl
     */
    private String sqlType;
    /**
     * 第几批 64位
     */
    private Long batchNum;
    /**
     * 回退逻辑
     */
	private String sqlInfo;
    /**
     * 租户key
     */
    private String eid;
    /**
     * 回退状态
     */
    private String rollStatus;
    /**
     * sql语句类型，java或js
     */
    private String sqlLanguage;
    
    private String executeSqlServiceName;

    
    private String ddlTableContext;
    /**
     * 重试次数
     */
    private Integer retryCount;
    /**
     * 业务分类
     */
    private String category;
    
    private Long taskId;
    
    /**
     * This is a Long here, while SubImportDetail keeps exportId as a String, so moving a value
     * between them needs a conversion.
     */
    private Long exportId;
    
    private String serviceName;
    
    private String primaryKey;
    
    private Long rollbackRuntime;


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


	/**
	 * Returns 0 for a fresh instance, since the field has no initializer.
	 */
	public int getDeleteType() {
        return deleteType;
    }


	public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }


	public String getTenantKey() {
        return tenantKey;
    }


	public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }


	public Long getRollbackInfoId() {
		return rollbackInfoId;
	}


	public void setRollbackInfoId(Long rollbackInfoId) {
		this.rollbackInfoId = rollbackInfoId;
	}


	public String getSqlType() {
		return sqlType;
	}


	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}


	public Long getBatchNum() {
		return batchNum;
	}


	public void setBatchNum(Long batchNum) {
		this.batchNum = batchNum;
	}


	public String getSqlInfo() {
		return sqlInfo;
	}


	public void setSqlInfo(String sqlInfo) {
		this.sqlInfo = sqlInfo;
	}


	public String getEid() {
		return eid;
	}


	public void setEid(String eid) {
		this.eid = eid;
	}


	public String getRollStatus() {
		return rollStatus;
	}


	public void setRollStatus(String rollStatus) {
		this.rollStatus = rollStatus;
	}


	public String getSqlLanguage() {
		return sqlLanguage;
	}


	public void setSqlLanguage(String sqlLanguage) {
		this.sqlLanguage = sqlLanguage;
	}


	public String getExecuteSqlServiceName() {
		return executeSqlServiceName;
	}


	public void setExecuteSqlServiceName(String executeSqlServiceName) {
		this.executeSqlServiceName = executeSqlServiceName;
	}


	public String getDdlTableContext() {
		return ddlTableContext;
	}


	public void setDdlTableContext(String ddlTableContext) {
		this.ddlTableContext = ddlTableContext;
	}


	/**
	 * Returns null when never set, so unboxing it into an int, for example to increment a retry,
	 * throws NullPointerException.
	 */
	public Integer getRetryCount() {
		return retryCount;
	}


	public void setRetryCount(Integer retryCount) {
		this.retryCount = retryCount;
	}


	public String getCategory() {
		return category;
	}


	public void setCategory(String category) {
		this.category = category;
	}


	public Long getTaskId() {
		return taskId;
	}


	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}


	public Long getExportId() {
		return exportId;
	}


	public void setExportId(Long exportId) {
		this.exportId = exportId;
	}


	public String getServiceName() {
		return serviceName;
	}


	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	public String getPrimaryKey() {
		return primaryKey;
	}


	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}


	public Long getRollbackRuntime() {
		return rollbackRuntime;
	}


	public void setRollbackRuntime(Long rollbackRuntime) {
		this.rollbackRuntime = rollbackRuntime;
	}

	
	
}
