/*
 * Serializable holder pairing a tenant key with a bind value through plain getters and setters;
 * the fixed serialVersionUID keeps serialized forms compatible while the fields stay unchanged.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import java.io.Serializable;

public class AppBindDto implements Serializable {
    private static final long serialVersionUID = -2189394414811131484L;

    /**
     * 租户Key
     */
    private String tenantKey;
    /**
     * 绑定值
     */
    private String bindValue;

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getBindValue() {
        return bindValue;
    }

    public void setBindValue(String bindValue) {
        this.bindValue = bindValue;
    }
}
