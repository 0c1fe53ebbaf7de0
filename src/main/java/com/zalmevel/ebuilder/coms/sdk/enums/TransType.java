package com.zalmevel.ebuilder.coms.sdk.enums;

/** Extra information looked up for user ids (key = the name). */
public enum TransType {
    /**
     * The constant name is the key, so renaming a constant changes the key.
     */
    AVATAR, NAME
}
