// Stand-in for the platform's common-base library: the uniform result of controllers and RPC services.
package com.zalmevel.common.base.entity.result;

import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * code / msg / data plus status (true = success) and fail (true for every result made by {@code fail(...)}: the
 * callers read {@code isFail()} of {@code fail(msg, false)} as the failure, e.g. the licensed form-count check of
 * EbFormCreateObjAndFormComponent; the last flag of the {@code fail} factories is not the failure flag).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WeaResult<T> implements Serializable {

    private int code;
    private String msg;
    private T data;
    private boolean status;
    private boolean fail;
    private String outErrorCode;

    public WeaResult(int code, String msg, T data, boolean status, boolean fail) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.status = status;
        this.fail = fail;
    }

    public static <T> WeaResult<T> success() {
        return success(null);
    }

    public static <T> WeaResult<T> success(T data) {
        return new WeaResult<>(WeaResultCodeEnum.SUCCESS.getCode(), WeaResultCodeEnum.SUCCESS.getMsg(), data, true, false);
    }

    public static <T> WeaResult<T> fail(String msg, boolean fail) {
        return fail(WeaResultCodeEnum.ERROR.getCode(), msg, null, fail);
    }

    public static <T> WeaResult<T> fail(String msg, Throwable e) {
        return fail(WeaResultCodeEnum.ERROR.getCode(), msg, null, true);
    }

    public static <T> WeaResult<T> fail(int code, String msg, boolean fail) {
        return fail(code, msg, null, fail);
    }

    public static <T> WeaResult<T> fail(WeaResultCodeEnum codeEnum, boolean fail) {
        return fail(codeEnum.getCode(), codeEnum.getMsg(), null, fail);
    }

    public static <T> WeaResult<T> fail(int code, String msg, T data, boolean fail) {
        return new WeaResult<>(code, msg, data, false, true);
    }
}
