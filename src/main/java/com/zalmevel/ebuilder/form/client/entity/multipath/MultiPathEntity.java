/*
 * Groups the ids for one record: userId, objId, tenantKey, multiPathId, dataId and multiTaskId,
 * with no logic beyond accessors.
 */
package com.zalmevel.ebuilder.form.client.entity.multipath;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM computes one from the class shape.
 */
public class MultiPathEntity implements Serializable {

    /**
     * Every id is a boxed Long and tenantKey is the only String, so any of them may be null.
     */
    private Long userId;
    private Long objId;
    private String tenantKey;
    private Long multiPathId;
    private Long dataId;
    private Long multiTaskId;

    public Long getMultiTaskId() {
        return multiTaskId;
    }

    public void setMultiTaskId(Long multiTaskId) {
        this.multiTaskId = multiTaskId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getMultiPathId() {
        return multiPathId;
    }

    public void setMultiPathId(Long multiPathId) {
        this.multiPathId = multiPathId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }
}
