/*
 * A functional interface for business logic that runs through execute and returns nothing.
 */
package com.zalmevel.ebuilder.form.base.utils;

/**
 * 定义一个函数式接口，用于执行业务逻辑，不返回结果
 */
@FunctionalInterface
public interface BusinessLogicWithoutResult {
    void execute();
}
