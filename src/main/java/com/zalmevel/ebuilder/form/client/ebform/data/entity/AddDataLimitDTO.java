/*
 * Serializable holder of a tenant key with a limit count and a current count, passed into
 * saveOrUpdateAddDataLimit and returned by it and by queryAddDataLimit.
 */
package com.zalmevel.ebuilder.form.client.ebform.data.entity;

import java.io.Serializable;

public class AddDataLimitDTO implements Serializable {
    private String tenantKey;
    /**
     * Boxed Long, so an unset limit reads as null, not zero.
     */
    private Long limitCount;
    private Long currentCount;

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Long limitCount) {
        this.limitCount = limitCount;
    }

    public Long getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(Long currentCount) {
        this.currentCount = currentCount;
    }
}
