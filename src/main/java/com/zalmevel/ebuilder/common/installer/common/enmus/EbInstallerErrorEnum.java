/*
 * Error codes of the installer, each pairing a numeric code with an English message;
 * EbInstallerException copies both from a constant, and falls back to SERVICE_ERROR's code when
 * built from a plain message.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * Error codes of the import (installer).
 */
public enum EbInstallerErrorEnum {
    /**
     * Codes run 10001 to 10017, one apiece in declaration order; keep new codes unique, since an
     * exception carries only the number as its code.
     */
    SERVICE_ERROR(10001, "service error"),
    MQ_SEND_EXCEPTION(10002, "message queue send failed"),
    MQ_TRANS_FIELD_ERROR(10003, "message queue field conversion failed"),
    DOWNLOAD_FILE_ERROR(10004, "file download failed"),
    DOWNLOAD_FILE_IS_BLACK(10005, "downloaded file is empty"),
    FILE_DOWNLOAD_EXCEPTION(10006, "file download exception"),
    FILE_UPLOAD_FILE(10007, "file upload failed"),
    IMPORT_FILE_NOT_ZIP_SUFFIX(10008, "import file is not a zip file"),
    UNZIP_FILE_CHARSET_ERROR(10009, "unzip failed: file name charset"),
    MISS_PROFILE_FILE(10010, "profile file missing in package"),
    PARSE_PROFILE_JSON_ERROR(10011, "profile file is not valid JSON"),
    FIELD_DATA_EMPTY_ERROR(10012, "field data is empty"),
    FIELD_TRANS_BEAN_ERROR(10013, "field data conversion failed"),
    END_IMPORT_THREAD_ERROR(10014, "import ended by another service"),
    INSTALLER_TRIGGER_ERROR(10015, "import trigger failed"),
    INSTALLER_TRIGGER_TIME_OUT(10016, "import trigger timed out"),
    INSTALL_UPDATE_HANDLE_CHECK_EXCEPTION(10017, "update import check failed");

    /**
     * Fixed at construction; the enum has no setters.
     */
    private final int code;
    private final String msg;

    EbInstallerErrorEnum(int code, String msg) {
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
