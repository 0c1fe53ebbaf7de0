/*
 * Maps action type strings to five constants and classifies them. Four count as standard; tree
 * does not. Unknown strings give null or false rather than throwing.
 */
package com.zalmevel.ebuilder.form.base.utils.action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ActionTypeEnum {
    tree, field, listline, button, associated;

    private static final Logger logger = LoggerFactory.getLogger(ActionTypeEnum.class);

    public static ActionTypeEnum getActionType(String type) {
        ActionTypeEnum typeEnum = null;
        try {
            // valueOf is case-sensitive and throws on null, so "Button" or null is logged and
            // gives null.
            typeEnum = ActionTypeEnum.valueOf(type);
        } catch (Exception e) {
            logger.error("动作类型转换异常：" + type + " ", e);
        }
        return typeEnum;
    }

    /**
     * For example, "button" gives true, while "tree" and "Button" both give false.
     */
    public static boolean isStandardAction(String type) {

        try {
            ActionTypeEnum typeEnum = ActionTypeEnum.valueOf(type);
            return isStandardAction(typeEnum);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isStandardAction(ActionTypeEnum type) {
        // Because this is an identity comparison, a null argument gives false.
        return ActionTypeEnum.button == type ||
                ActionTypeEnum.listline == type ||
                ActionTypeEnum.associated == type ||
                ActionTypeEnum.field == type;
    }
}
