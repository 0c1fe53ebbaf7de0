package com.zalmevel.ebuilder.form.common.entity.externalShare;

/**
 * How an external share link is opened; the code is what ebdf_external_share.share_type stores.
 */
public enum EbExternalShareType {
    PUBLIC(0),
    PRIVATE(1),
    WECHAT_AUTH(2),
    EXTERNAL_CONTACT_AUTH(3),
    SYSTEM(4);

    /**
     * The stored value is this code, not ordinal(), so reordering the constants keeps stored
     * values valid.
     */
    private final int code;

    EbExternalShareType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
