/*
 * Lists the outcome codes of a data change, and maps a message string back to one of them.
 */
package com.zalmevel.ebuilder.form.client.entity.data.enums;

import java.io.Serializable;

/**
 * 数据变更结果code
 */
public enum EBDataChangeResultEnum implements Serializable {

    updateTypeEmpty,//更新方式为空
    reqDataEmpty,//请求数据为空
    reqDataOverLimit,//请求数据超过上限
    conditionGetDataOverLimit,//由条件获取的数据超过上限
    noDataToUpdate,//没有数据可更新
    formNotExist,//表单不存在
    fieldNotExist,//字段不存在
    valueFormatError,//字段值格式有误
    throwException,//抛出异常
    ;


    /**
     * Scans every constant and compares the message with each name, ignoring case, so
     * "REQDATAEMPTY" yields reqDataEmpty; an unknown message, or null, falls through and yields
     * null.
     */
    public static EBDataChangeResultEnum getResult(String message) {
        EBDataChangeResultEnum[] values = EBDataChangeResultEnum.values();
        for (EBDataChangeResultEnum ebDataChangeResultEnum : values) {
            if (ebDataChangeResultEnum.name().equalsIgnoreCase(message)) {
                return ebDataChangeResultEnum;
            }
        }
        return null;
    }
}
