/*
 * Each constant pairs a numeric code, starting at 20001, with a short English message.
 * EbPackingException reads both through getCode and getMsg.
 */
package com.zalmevel.ebuilder.common.packing.common.enums;

/**
 * Error codes of packing (export).
 */
public enum EbPackingErrorEnum {
    SERVICE_ERROR(20001, "service error"),
    MQ_SEND_EXCEPTION(20002, "message queue send failed"),
    INSTALLER_FILE_UPLOAD_DOWNLOAD_EXCEPTION(20003, "file upload/download failed");

    private final int code;
    private final String msg;

    EbPackingErrorEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
