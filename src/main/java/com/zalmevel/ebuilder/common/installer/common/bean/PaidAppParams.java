/*
 * Serializable parameter holder carrying a list of app ids, a tenant key and a ClientTypeEnum,
 * each with a getter/setter pair that stores and returns the value as given.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.ebuilder.common.installer.common.enmus.ClientTypeEnum;

import java.io.Serializable;
import java.util.List;

public class PaidAppParams implements Serializable{
	
	private static final long serialVersionUID = -4978396488056822564L;
	
	/**
     * 应用ids
     */
    private List<Long> appIds;
    /**
     * 租户id
     */
    private String tenantKey;
    
    /**
     * 客户端类型
     */
    private ClientTypeEnum clientTypeEnum;
    

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object; it
	 * is null until setAppIds is called.
	 */
	public List<Long> getAppIds() {
		return appIds;
	}
	public void setAppIds(List<Long> appIds) {
		this.appIds = appIds;
	}
	public String getTenantKey() {
		return tenantKey;
	}
	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}
	public ClientTypeEnum getClientTypeEnum() {
		return clientTypeEnum;
	}
	public void setClientTypeEnum(ClientTypeEnum clientTypeEnum) {
		this.clientTypeEnum = clientTypeEnum;
	}

	
}
