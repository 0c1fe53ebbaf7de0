/*
 * Parses an operation type string into one of five constants, falling back to cover.
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import java.io.Serializable;

/**
 * 获取数据实体值的过程中，数据转换的操作类型
 */
public enum EBDataSetOperateType implements Serializable {
    /**
     * 追加值
     */
    append,
    /**
     * 不存在则新增
     */
    update,
    /**
     * 追加新增
     */
    updateAdd,
    /**
     * @deprecated 已经废弃
     */
    @Deprecated
    save,
    /**
     * 覆盖值
     */
    cover;

    /**
     * 获取操作类型
     *
     * @param operateType 原值
     * @return 返回计算后操作类型
     */
    public static EBDataSetOperateType getOperateType(String operateType) {
        // Matching ignores case, so "UpdateAdd" resolves to updateAdd; null or unknown text
        // matches nothing and yields cover, and the deprecated save still resolves.
        for (EBDataSetOperateType value : values()) {
            if (value.name().equalsIgnoreCase(operateType)) {
                return value;
            }
        }
        // 默认“覆盖值”
        return cover;
    }
}
