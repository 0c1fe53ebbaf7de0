package com.zalmevel.ebuilder.common.module.app.enums;

/**
 * 应用终端范围
 */
public enum Scope {
    /**
     * PC仅PC端可以打开
     */
    PC,
    /**
     * MOBILE 仅移动端可以打开
     */
    MOBILE,
    /**
     * PC_MOBILE 移动端和PC端均可以打开
     */
    PC_MOBILE,
}
