/*
 * Bundles a ButtonMul with its ButtonActionMul list, permission list, custom tips, a third-party
 * flag and a log message, so they travel as one parameter. It has no logic, and every field is
 * null until set. The Boolean thirdParty can therefore be null as well as true or false.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;

import java.util.List;

public class SaveOrUpdateParamMul {

    private ButtonMul button;

    private List<ButtonActionMul> actionDatas;

    private List<ButtonPermission> permissionDatas;

    private CustomTips customTips;

    /**
     * Boolean here, while ButtonMul keeps its own thirdPartyFlag as an Integer; nothing in either
     * class links the two.
     */
    private Boolean thirdParty;

    /**
     * Typed Object, unlike the String logMessage inside ButtonMul; the two are separate fields,
     * and nothing here keeps them in step.
     */
    private Object logMessage;

    public Object getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(Object logMessage) {
        this.logMessage = logMessage;
    }

    public ButtonMul getButton() {
        return button;
    }

    public void setButton(ButtonMul button) {
        this.button = button;
    }

    public List<ButtonActionMul> getActionDatas() {
        return actionDatas;
    }


    public void setActionDatas(List<ButtonActionMul> actionDatas) {
        this.actionDatas = actionDatas;
    }

    public List<ButtonPermission> getPermissionDatas() {
        return permissionDatas;
    }

    public void setPermissionDatas(List<ButtonPermission> permissionDatas) {
        this.permissionDatas = permissionDatas;
    }

    public CustomTips getCustomTips() {
        return customTips;
    }

    public void setCustomTips(CustomTips customTips) {
        this.customTips = customTips;
    }

    public Boolean getThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(Boolean thirdParty) {
        this.thirdParty = thirdParty;
    }
}
