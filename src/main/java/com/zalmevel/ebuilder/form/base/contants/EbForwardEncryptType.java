/*
 * Maps the two forward encryption types to integer codes, user to 1 and group to 2, which getValue
 * returns.
 */
package com.zalmevel.ebuilder.form.base.contants;

public enum EbForwardEncryptType {
    user(1), group(2);

    private Integer value;

    EbForwardEncryptType(Integer type) {
        value = type;
    }

    public Integer getValue() {
        return value;
    }


}
