/*
 * Runtime exception carrying a numeric code, a message and an optional label id, held in its own
 * fields rather than in the superclass detail message. Constructors combine cause, code, message
 * and label id in every pairing; a label id of -1 is stored as null, and getMessage falls back to
 * the superclass message when the stored one is empty.
 */
package com.zalmevel.ebuilder.form.common.exception;

import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;

/**
 * 统一异常处理对象, 其中code为错误码, message为错误信息, labelId为错误信息对应的标签id
 *
 * <p>传入的labelId为-1时表示没有对应的标签id
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 4417232441543827397L;
    /**
     * 响应状态码
     */
    private int code = WeaResultCodeEnum.SUCCESS.getCode();
    /**
     * 响应消息
     */
    private String message;
    /**
     * 响应消息label id
     */
    private Long labelId;

    /**
     * Constructors that take no code keep the field default, the SUCCESS code of
     * WeaResultCodeEnum.
     */
    public AppException() {
        super();
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    public AppException(int code) {
        this.code = code;
    }

    public AppException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    /**
     * The text is not passed to super, so Throwable holds no detail message and only the
     * overridden getMessage exposes it.
     */
    public AppException(String message) {
        this.message = message;
    }

    public AppException(Throwable cause, String message) {
        super(cause);
        this.message = message;
    }

    public AppException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public AppException(Throwable cause, int code, String message) {
        super(cause);
        this.code = code;
        this.message = message;
    }

    /**
     * Passing -1 stores a null labelId, so new AppException("x", -1) gives getLabelId() == null,
     * while 42 would be boxed and kept.
     */
    public AppException(String message, long labelId) {
        this.message = message;
        this.labelId = labelId == -1 ? null : labelId;
    }

    public AppException(Throwable cause, String message, long labelId) {
        super(cause);
        this.message = message;
        this.labelId = labelId == -1 ? null : labelId;
    }

    public AppException(int code, String message, long labelId) {
        this.code = code;
        this.message = message;
        this.labelId = labelId == -1 ? null : labelId;
    }

    public AppException(Throwable cause, int code, String message, long labelId) {
        super(cause);
        this.code = code;
        this.message = message;
        this.labelId = labelId == -1 ? null : labelId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Writes the fallback into the field, so later calls return it directly; for cause
     * constructors the fallback is cause.toString(), otherwise null.
     */
    @Override
    public String getMessage() {
        if(Util.isEmpty(this.message)) {
            this.message = super.getMessage();
        }
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

}
