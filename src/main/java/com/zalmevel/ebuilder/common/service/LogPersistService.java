package com.zalmevel.ebuilder.common.service;

import com.zalmevel.ebuilder.common.aop.logs.annotitaions.LogType;

import java.util.Set;

/**
 * Persists business logs built from a method call's arguments, stack, exception and result.
 */
public interface LogPersistService {

    /**
     * @param logTypes 日志记录类型
     * @param arguments 方法入参
     * @param stackTrace 堆栈信息
     * @param throwable 异常
     * @param belongClass 方法属于哪个类
     * @param belongMethod 方法属于哪个method
     * @param returns 方法执行结果
     */
    void save(Set<LogType> logTypes, Object[] arguments, StackTraceElement[] stackTrace,
              Throwable throwable, Class<?> belongClass, String belongMethod, Object returns);

    /**
     * 保存异常信息
     * @param throwable
     * @param belongClass
     * @param belongMethod
     * @param returns
     * @param stackTrace
     * @param arguments
     */
    void save(Throwable throwable, Class<?> belongClass, String belongMethod, Object returns,
              StackTraceElement[] stackTrace, Object... arguments);
}
