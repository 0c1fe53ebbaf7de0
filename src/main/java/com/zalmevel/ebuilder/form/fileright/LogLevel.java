/*
 * Defines the log levels used by file-right checks and turns a level name into one of them.
 */
package com.zalmevel.ebuilder.form.fileright;

/**
 * 日志等级
 *
 */
public enum LogLevel {

    /** 无 */
    none,

    /** 错误 */
    error,

    /** 无权限 */
    noright,

    /** 信息 */
    info
    ;

    /**
     * Any text that matches no constant name exactly, including null or a different letter case,
     * falls back to error.
     */
    public static LogLevel getLogLevel(String level) {
        try {
            return valueOf(level);
        } catch (Exception e) {
            return error;
        }
    }
}
