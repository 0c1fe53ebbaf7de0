/*
 * Holds a request to move a list of pages from a source app to a target app, with the tenant key
 * and the employee making the request. Values are set through the constructor or the setters, and
 * nothing is checked.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import java.io.Serializable;
import java.util.List;

public class TransferDto implements Serializable {
    /**
     * 页面id
     */
    private List<Long> pageIds;
    /**
     * 原应用id
     */
    private Long sourceId;
    /**
     * 转移应用id
     */
    private Long targetAppId;
    /**
     * 租户key
     */
    private String tenantKey;
    /**
     * 员工id
     */
    private Long employeeId;

    /**
     * The empty constructor leaves every field null until the setters fill them.
     */
    public TransferDto() {
    }

    /**
     * Arguments follow field order: page ids, source app id, target app id, tenant key, employee
     * id. The list is stored as passed, so the caller's later changes to it show here.
     */
    public TransferDto(List<Long> pageIds, Long sourceId, Long targetAppId, String tenantKey, Long employeeId) {
        this.pageIds = pageIds;
        this.sourceId = sourceId;
        this.targetAppId = targetAppId;
        this.tenantKey = tenantKey;
        this.employeeId = employeeId;
    }

    public List<Long> getPageIds() {
        return pageIds;
    }

    public void setPageIds(List<Long> pageIds) {
        this.pageIds = pageIds;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Long getTargetAppId() {
        return targetAppId;
    }

    public void setTargetAppId(Long targetAppId) {
        this.targetAppId = targetAppId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }
}
