/*
 * Signals a file service failure with fixed text and label id, or with text taken from a cause or
 * message.
 */
package com.zalmevel.ebuilder.form.common.exception;

import com.zalmevel.ebuilder.form.common.utils.Util;

/**
 * 文件服务异常
 */
public class FileServiceException extends AppException {
    public FileServiceException() {
        super("文件服务异常", 158408);
    }

    public FileServiceException(Throwable cause) {
        super(cause, Util.emptyOr(cause.getMessage(), "文件服务异常"),
                Util.isNotEmpty(cause.getMessage()) ? -1L : 158408L);
    }
    /**
     * A msg that Util reports non-empty replaces the default text and clears the label id through
     * -1.
     */
    public FileServiceException(String msg) {
        super(Util.emptyOr(msg, "文件服务异常"),
                Util.isNotEmpty(msg) ? -1L : 158408L);
    }
}
