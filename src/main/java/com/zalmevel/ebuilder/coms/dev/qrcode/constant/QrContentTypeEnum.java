/*
 * Lists the four QR content kinds; QrCodeConstant.qrContentType repeats these names as a separate
 * type.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.constant;

public enum QrContentTypeEnum {
    wxOfficialAccount,
    customs,
    scrm,
    link;

    private QrContentTypeEnum() {
    }
}
