/*
 * Request body for reUpdateClassification: a null objId reinitialises every resource of the
 * tenant, and an empty tenantKey means the caller's own tenant.
 */
package com.zalmevel.ebuilder.form.datasecurity.classfication;

public class UpdateClassificationDTO {
    private Long objId;
    private String tenantKey;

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
}
