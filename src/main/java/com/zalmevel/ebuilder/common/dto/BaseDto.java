/*
 * Serializable base for request objects that carry the operating employee id, the tenant key and
 * an e-builder business id. Each subclass converts itself into an entity of type T through
 * buildEntity.
 */
package com.zalmevel.ebuilder.common.dto;

import java.io.Serializable;

/**
 * 基础dto
 */
public abstract class BaseDto<T> implements Serializable {


    private Long employeeId;//操作人

    private String tenantKey;//租户key

    private String ebBusinessId;//e-builder 的id

    /**
     * Only employeeId and tenantKey are set here, so ebBusinessId stays null until setEbBusinessId
     * is called.
     */
    public BaseDto(Long employeeId,String tenantKey){
        this.employeeId = employeeId;
        this.tenantKey = tenantKey;
    }

    public abstract T buildEntity();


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

    public String getEbBusinessId() {
        return ebBusinessId;
    }

    public void setEbBusinessId(String ebBusinessId) {
        this.ebBusinessId = ebBusinessId;
    }
}
