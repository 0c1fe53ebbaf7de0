/*
 * Mutable, serializable bean for an import request, holding a field id, a map from Long page ids
 * to Long page ids, a tenant key and a user id, each with a plain getter and setter.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import java.io.Serializable;
import java.util.Map;

public class ImportDto implements Serializable {

    private Long fieldId;
    /**
     * Stored and returned by reference, with no copy and no null check.
     */
    private Map<Long,Long> pageIdMap;
    private String tenantKey;
    private Long userId;

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Map<Long, Long> getPageIdMap() {
        return pageIdMap;
    }

    public void setPageIdMap(Map<Long, Long> pageIdMap) {
        this.pageIdMap = pageIdMap;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
