/*
 * A functional interface for business logic that produces a result of type T when execute is
 * called.
 */
package com.zalmevel.ebuilder.form.base.utils;

/**
 * 定义一个函数式接口，用于执行业务逻辑，返回结果
 */
@FunctionalInterface
public interface BusinessLogicWithResult<T> {
    T execute();
}
