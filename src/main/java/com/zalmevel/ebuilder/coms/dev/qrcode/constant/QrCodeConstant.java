/*
 * Shared string keys, which are implicitly public static final, plus a nested enum of QR content
 * kinds. Five keys equal QrCodeConfig field names, for example weChatOfficalId and
 * qrCodeCustomParams.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.constant;

public interface QrCodeConstant {
    String WE_CHAT_ID = "weChatOfficalId";
    String CALL_BACK_ESB = "callBackEsbId";
    String INVITER_ESB = "inviterEsbId";
    String INVITER = "inviter";
    String EXTERNAL_USER = "externalEmployeeId";
    String CUSTOM_PARAMS = "qrCodeCustomParams";
    String ESB_DATA = "mainTable";
    String ESB_ID = "applicationId";
    String QR_CODE_CONFIG_CACHE = "qrCodeConfig";
    String SCAN_TIMES_CACHE = "remainingScanTimes";
    String QRCODE_VALIDATOR_INFO = "validatorInfo";

    /**
     * Same four constants as QrContentTypeEnum but a distinct type, so values of the two are not
     * interchangeable.
     */
    public static enum qrContentType {
        wxOfficialAccount,
        customs,
        scrm,
        link;

        private qrContentType() {
        }
    }
}
