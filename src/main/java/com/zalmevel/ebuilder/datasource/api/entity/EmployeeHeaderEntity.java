/*
 * Carries four string values, an employee id, an eteamsId, a tenant key and a trace id, as a
 * serializable bean with plain accessors and no validation; each field stays null until its setter
 * is called.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;

public class EmployeeHeaderEntity implements Serializable {

    private String employeeId;

    private String eteamsId;

    private String tenantKey;

    private String traceId;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEteamsId() {
        return eteamsId;
    }

    public void setEteamsId(String eteamsId) {
        this.eteamsId = eteamsId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
}
