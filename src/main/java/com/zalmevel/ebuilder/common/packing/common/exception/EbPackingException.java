/*
 * Unchecked packing exception that carries an int error code next to its message. Constructors
 * without a code default to SERVICE_ERROR (20001). Constructors taking an enum copy that enum's
 * code and message.
 */
package com.zalmevel.ebuilder.common.packing.common.exception;

import com.zalmevel.ebuilder.common.packing.common.enums.EbPackingErrorEnum;

/**
 * A failure of packing (export) with its error code.
 */
public class EbPackingException extends RuntimeException {

    private final int code;

    public EbPackingException(String message) {
        super(message);
        this.code = EbPackingErrorEnum.SERVICE_ERROR.getCode();
    }

    public EbPackingException(int code, String message) {
        super(message);
        this.code = code;
    }

    public EbPackingException(EbPackingErrorEnum error) {
        super(error.getMsg());
        this.code = error.getCode();
    }

    public EbPackingException(EbPackingErrorEnum error, String detail) {
        // A null detail is dropped, leaving only the enum text. Otherwise the detail is appended
        // with no separator: "service error" plus "x" gives "service errorx".
        super(error.getMsg() + (detail == null ? "" : detail));
        this.code = error.getCode();
    }

    public EbPackingException(EbPackingErrorEnum error, Throwable cause) {
        super(error.getMsg(), cause);
        this.code = error.getCode();
    }

    public EbPackingException(String message, Throwable cause) {
        super(message, cause);
        this.code = EbPackingErrorEnum.SERVICE_ERROR.getCode();
    }

    public int getCode() {
        return code;
    }
}
