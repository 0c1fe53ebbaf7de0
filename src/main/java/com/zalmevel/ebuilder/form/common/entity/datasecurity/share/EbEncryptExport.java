/*
 * Holds one encryption-on-export setting: a data item code, a data template code and an on/off
 * flag. These sit beside whatever BaseEntity supplies, and each accessor stores or returns its
 * value with no checks, so null or blank codes are kept as given.
 */
package com.zalmevel.ebuilder.form.common.entity.datasecurity.share;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

public class EbEncryptExport extends BaseEntity implements Serializable {

    /*
     * 数据项
     */
    private String itemCode;

    /*
     * 数据模板
     */
    private String mouldCode;
    /**
     * 是否启用加密
     */
    private boolean enabled;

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

    /**
     * Reads a primitive boolean, so a new instance reports false until setEnabled(true) is called,
     * and there is no null or unset state to test for.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
