/*
 * Serializable bean carrying the extension parameters of a list button, with hand-written getters
 * and setters and no validation, so every field, the Integer flags included, may be null. It names
 * the button, its type and object, an operate type, a condition switch with its condition text,
 * and the ButtonAction to run.
 */
package com.zalmevel.ebuilder.form.sdk.vo;

import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;

import java.io.Serializable;

/**
 * 流程列表按钮自定义扩展参数
 */
public class NListButtonCustomParamsVo implements Serializable {

    private String buttonKey;

    private String buttonType;

    private String objId;

    /**
     * A wrapper Integer, so an unset value stays null rather than 0.
     */
    private Integer system;

    //新建：newBuild
    private String operateType;

    private Integer conditionEnable;

    /**
     * Kept as raw text; nothing here parses it or checks it against conditionEnable.
     */
    private String conditionData;

    private ButtonAction buttonAction;

    public String getButtonKey() {
        return buttonKey;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public Integer getSystem() {
        return system;
    }

    public void setSystem(Integer system) {
        this.system = system;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Integer getConditionEnable() {
        return conditionEnable;
    }

    public void setConditionEnable(Integer conditionEnable) {
        this.conditionEnable = conditionEnable;
    }

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    /**
     * Returns the stored reference itself, so callers share the same ButtonAction instance.
     */
    public ButtonAction getButtonAction() {
        return buttonAction;
    }

    public void setButtonAction(ButtonAction buttonAction) {
        this.buttonAction = buttonAction;
    }
}
