/*
 * Pairs the two share types with upper-case codes, all with "ALL" and choose with "CHOOSE", which
 * getShareType returns.
 */
package com.zalmevel.ebuilder.form.base.contants;

public enum EbdfEncryptShareType {
    all("ALL"),choose("CHOOSE");

    private String shareType;

    EbdfEncryptShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareType() {
        return shareType;
    }
}
