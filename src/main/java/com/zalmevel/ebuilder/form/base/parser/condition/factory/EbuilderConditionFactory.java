/*
 * Resolves a condition type string to its handler: the enum maps the type to a handler class name,
 * the class is loaded by that name, and the matching bean is taken from the application context.
 * Any failure is logged and null is returned, so callers must check the result before use.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.factory;

import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 条件生成工厂类
 */
public class EbuilderConditionFactory {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderConditionFactory.class);

    public static EbuilderConditionHandler getInstance(String conditionType) {
        try {
            String className = ConditionTypeEnum.getEnumByStr(conditionType).getHandler();
            Class<?> aClass = Class.forName(className);
            return (EbuilderConditionHandler)ApplicationContextHelper.popBean(aClass);
        } catch (ClassNotFoundException e) {
            logger.error(e + "", e);
        } catch (Exception e) {
            logger.error("generateCondition getInstance Exception. conditionType:{}. e:{}", conditionType, e);
        }
        return null;
    }
}
