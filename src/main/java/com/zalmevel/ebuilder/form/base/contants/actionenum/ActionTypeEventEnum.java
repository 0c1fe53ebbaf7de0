/*
 * Maps type strings to interaction-event kinds, ignoring case, and falls back to NewPage when the
 * string is empty or matches no constant.
 */
package com.zalmevel.ebuilder.form.base.contants.actionenum;

import com.zalmevel.ebuilder.form.common.utils.Util;

/**
 * 动作交互事件的类型
 *
 */

public enum ActionTypeEventEnum {
    IF("IF"),/***Js的if块*/
    ELSE("ELSE"),/***Js的else块*/
    ELSEIF("ELSEIF"),/***Js的esleIf块*/
    NewPage("NewPage"), /***动作*/
    RefreshComp("RefreshComp"),/**组件的刷新*/
    JsCode("JsCode");/**自定义Js*/

    private String type;

    ActionTypeEventEnum(String type) {
        this.type = type;
    }

    /**
     * Scans the constants in declaration order and stops at the first case-insensitive match, so
     * "jscode" yields JsCode. Input that Util.isEmpty reports as empty gives NewPage, and so does
     * any string that matches no constant.
     */
    public static ActionTypeEventEnum getActionTypeEnum(String type) {
        ActionTypeEventEnum actionTypeEnum = ActionTypeEventEnum.NewPage;
        if (Util.isEmpty(type)) {
            return actionTypeEnum;
        }
        for (ActionTypeEventEnum actionType : ActionTypeEventEnum.values()) {
            if (actionType.getType().equalsIgnoreCase(type)) {
                actionTypeEnum = actionType;
                break;
            }
        }
        return actionTypeEnum;
    }

    public String getType() {
        return type;
    }

    /**
     * Changing the type here changes the shared enum constant for every caller, and with it what
     * getActionTypeEnum will match.
     */
    public void setType(String type) {
        this.type = type;
    }
}
