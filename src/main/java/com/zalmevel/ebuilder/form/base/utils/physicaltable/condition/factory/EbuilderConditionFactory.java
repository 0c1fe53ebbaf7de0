/*
 * Turns a condition type string into its handler by resolving the enum constant, loading the
 * handler class by name and passing it to ApplicationContextHelper.popBean. Any failure, including
 * an unknown type whose null constant makes getHandler throw, is logged and becomes a null return.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory;

import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbuilderConditionFactory {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderConditionFactory.class);

    public static EbuilderConditionHandler getInstance(String conditionType) {
        try {
            String className = ConditionTypeEnum.getEnumByStr(conditionType).getHandler();
            Class<?> aClass = Class.forName(className);
            return (EbuilderConditionHandler) ApplicationContextHelper.popBean(aClass);
        } catch (ClassNotFoundException e) {
            logger.error(e+"");
        } catch (Exception e) {
            logger.error("generateCondition getInstance Exception. conditionType:{}. e:{}",conditionType,e);
        }
        return null;
    }
}
