/*
 * Carries one button action, its ButtonActionMul record, a SimpleEmployee and six Long-keyed text
 * maps as a single mutable bean. Callers fill it in one of two ways: the nine-argument
 * constructor, or the no-argument constructor followed by setters. Nothing here validates, copies
 * or derives values, so each getter returns exactly the reference that was last stored.
 */
package com.zalmevel.ebuilder.form.sdk.dto;

import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public class ButtonActionMulDto {
    private ButtonAction action;
    private ButtonActionMul buttonActionMul;
    private SimpleEmployee user;
    /**
     * Each of the six maps pairs a Long key with one String. A key with no entry gives null from
     * Map.get rather than an error, so readers must handle absent keys themselves.
     */
    private Map<Long, String> i18nActionName;
    private Map<Long, String> i18nActionDesc;
    private Map<Long, String> i18nConfirmContent;
    private Map<Long, String> i18nConfirmTitle;
    private Map<Long, String> i18nConfirmTrue;
    private Map<Long, String> i18nConfirmFalse;

    /**
     * Leaves every field null until the matching setters are called.
     */
    public ButtonActionMulDto() {
    }

    /**
     * Arguments are assigned one-to-one to fields in declaration order. Six of them share the type
     * Map<Long, String>, so swapping two maps still compiles and silently stores text in the wrong
     * field; keep the call's argument order aligned with the field list. No null checks or
     * defensive copies are made.
     */
    public ButtonActionMulDto(ButtonAction action, ButtonActionMul buttonActionMul, SimpleEmployee user, Map<Long, String> i18nActionName, Map<Long, String> i18nActionDesc, Map<Long, String> i18nConfirmContent, Map<Long, String> i18nConfirmTitle, Map<Long, String> i18nConfirmTrue, Map<Long, String> i18nConfirmFalse) {
        this.action = action;
        this.buttonActionMul = buttonActionMul;
        this.user = user;
        this.i18nActionName = i18nActionName;
        this.i18nActionDesc = i18nActionDesc;
        this.i18nConfirmContent = i18nConfirmContent;
        this.i18nConfirmTitle = i18nConfirmTitle;
        this.i18nConfirmTrue = i18nConfirmTrue;
        this.i18nConfirmFalse = i18nConfirmFalse;
    }

    public ButtonAction getAction() {
        return action;
    }

    public void setAction(ButtonAction action) {
        this.action = action;
    }

    public ButtonActionMul getButtonActionMul() {
        return buttonActionMul;
    }

    public void setButtonActionMul(ButtonActionMul buttonActionMul) {
        this.buttonActionMul = buttonActionMul;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    /**
     * Returns the stored map itself rather than a copy, so a caller that modifies it changes what
     * every other holder of this DTO sees.
     */
    public Map<Long, String> getI18nActionName() {
        return i18nActionName;
    }

    /**
     * Stores the reference as given; passing null clears the field.
     */
    public void setI18nActionName(Map<Long, String> i18nActionName) {
        this.i18nActionName = i18nActionName;
    }

    public Map<Long, String> getI18nActionDesc() {
        return i18nActionDesc;
    }

    public void setI18nActionDesc(Map<Long, String> i18nActionDesc) {
        this.i18nActionDesc = i18nActionDesc;
    }

    public Map<Long, String> getI18nConfirmContent() {
        return i18nConfirmContent;
    }

    public void setI18nConfirmContent(Map<Long, String> i18nConfirmContent) {
        this.i18nConfirmContent = i18nConfirmContent;
    }

    public Map<Long, String> getI18nConfirmTitle() {
        return i18nConfirmTitle;
    }

    public void setI18nConfirmTitle(Map<Long, String> i18nConfirmTitle) {
        this.i18nConfirmTitle = i18nConfirmTitle;
    }

    public Map<Long, String> getI18nConfirmTrue() {
        return i18nConfirmTrue;
    }

    public void setI18nConfirmTrue(Map<Long, String> i18nConfirmTrue) {
        this.i18nConfirmTrue = i18nConfirmTrue;
    }

    public Map<Long, String> getI18nConfirmFalse() {
        return i18nConfirmFalse;
    }

    public void setI18nConfirmFalse(Map<Long, String> i18nConfirmFalse) {
        this.i18nConfirmFalse = i18nConfirmFalse;
    }
}
