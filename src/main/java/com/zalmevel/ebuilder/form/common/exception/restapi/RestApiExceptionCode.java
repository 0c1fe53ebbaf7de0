/*
 * Error catalogue for the external API: each constant bundles a numeric code, a label id and a
 * default description, which RestApiException reads through the getters when built.
 */
package com.zalmevel.ebuilder.form.common.exception.restapi;

import java.io.Serializable;

public enum RestApiExceptionCode implements Serializable {

    /**
     * Every constant has code 100001 and differs only by label id and text, so errors are told
     * apart by the constant or its label id, not by the code.
     */
    PARAM_ERR(100001, 190059l, "参数错误"),
    REQUEST_PARAM_NULL(100001,289688l,"请求参数为空"),
    HEADER_SYSTEMID_NOT_EXIST(100001,289689l,"HeaderError:系统标识不存在"),
    HEADER_INTERFACE_NOT_EXIST(100001,246208l,"HeaderError:接口标识不存在"),
    DATA_FORMAT_ERR(100001,289690l,"DataError:datas解析异常,请参照文档修正数据格式"),
    DATA_NULL(100001,289691l,"DataError:datas不能为空"),
    DATA_OPERATIONINFO_NULL(100001,289692l,"Data.operationinfoError:operationinfo不能为空"),
    DATA_OPERATIONINFO_FORMAT_ERR(100001,289693l,"Data.operationinfoError:operationinfo解析异常,请参照文档修正数据格式"),
    DATA_OPERATIONINFO_OPERATOR_NOT_EXIST(100001,289694l,"Data.operationinfoError:operator不存在"),
    DATA_OPERATIONINFO_OPERATOR_NULL(100001,289695l,"Data.operationinfoError:operator不能为空"),
    ;

    private int code;
    private long labedId;
    private String desc;

    private RestApiExceptionCode() {
    }

    /**
     * Leaves code at its default of 0.
     */
    private RestApiExceptionCode(long labedId,String desc) {
        this.labedId = labedId;
        this.desc = desc;
    }

    private RestApiExceptionCode(int code,long labedId,String desc) {
        this.code = code;
        this.labedId = labedId;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public long getLabedId() {
        return labedId;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Each enum constant is one shared instance, so this changes the description for every later
     * use of that constant.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
