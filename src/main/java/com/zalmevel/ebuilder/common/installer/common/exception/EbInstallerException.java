/*
 * Unchecked exception carrying an int code next to its message; constructors given neither an enum
 * nor an explicit code use SERVICE_ERROR's code, 10001.
 */
package com.zalmevel.ebuilder.common.installer.common.exception;

import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;

/**
 * A failure of the import with its error code.
 */
public class EbInstallerException extends RuntimeException {

    private final int code;

    public EbInstallerException(String message) {
        super(message);
        this.code = EbInstallerErrorEnum.SERVICE_ERROR.getCode();
    }

    public EbInstallerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public EbInstallerException(EbInstallerErrorEnum error) {
        super(error.getMsg());
        this.code = error.getCode();
    }

    public EbInstallerException(EbInstallerErrorEnum error, String detail) {
        // The detail is appended with no separator, so the caller supplies one:
        // DOWNLOAD_FILE_ERROR with ": a.zip" gives "file download failed: a.zip"; a null detail
        // leaves the bare message.
        super(error.getMsg() + (detail == null ? "" : detail));
        this.code = error.getCode();
    }

    /**
     * Keeps the cause for its stack trace while the message stays the enum's own text.
     */
    public EbInstallerException(EbInstallerErrorEnum error, Throwable cause) {
        super(error.getMsg(), cause);
        this.code = error.getCode();
    }

    public EbInstallerException(String message, Throwable cause) {
        super(message, cause);
        this.code = EbInstallerErrorEnum.SERVICE_ERROR.getCode();
    }

    public int getCode() {
        return code;
    }
}
