package com.zalmevel.ebuilder.common.module.app.enums;

/**
 * 封面设置类型
 */
public enum CoverType {
    /**
     * 自动设置
     */
    auto,
    /**
     * 手动上传
     */
    manual
}
