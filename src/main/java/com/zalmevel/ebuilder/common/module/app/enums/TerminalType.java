package com.zalmevel.ebuilder.common.module.app.enums;

/**
 * 运行终端类型
 * PC:电脑端
 * MOBILE:移动端
 */
public enum TerminalType {
    /**
     * ALL is a third value alongside the two that the enum's own comment lists.
     */
    PC,
    MOBILE,
    ALL
}
