// Stand-in for the platform's common-base library (result codes of WeaResult).
package com.zalmevel.common.base.enumeration.result;

public enum WeaResultCodeEnum {
    SUCCESS(200, "success"),
    BAD_REQUEST(400, "bad request"),
    ACCESS_DENIED(403, "access denied"),
    ERROR(500, "error");

    private final int code;
    private final String msg;

    WeaResultCodeEnum(int code, String msg) {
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
