/*
 * Holds the main record of a second-verification setting for a tenant's item and mould, with its
 * enable flag, an auth type kept as a string and a list of form options. It is a plain
 * serializable holder with only the default constructor, so every field starts as null or 0 until
 * a setter runs.
 */
package com.zalmevel.ebuilder.form.common.entity.datasecurity.secondauth;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.component.form.item.WeaFormOption;

import java.io.Serializable;
import java.util.List;

public class EbSecondAuthMainEntity implements Serializable {
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private String itemCode;
    private String mouldCode;
    private String tenantKey;
    private String authType;
    /*是否启用二次验证**/
    private int isEnable;
    /**
     * The setter stores the given list reference and the getter returns it, so changes the caller
     * makes through either reference show up in the entity.
     */
    private List<WeaFormOption> weaFormOptions;

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public List<WeaFormOption> getWeaFormOptions() {
        return weaFormOptions;
    }

    public void setWeaFormOptions(List<WeaFormOption> weaFormOptions) {
        this.weaFormOptions = weaFormOptions;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getMouldCode() {
        return mouldCode;
    }

    public void setMouldCode(String mouldCode) {
        this.mouldCode = mouldCode;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }
}
