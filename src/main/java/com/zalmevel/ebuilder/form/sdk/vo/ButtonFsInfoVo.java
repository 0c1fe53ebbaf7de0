/*
 * Serializable holder for a button's detail data: its actions, permission entries, custom tips, a
 * log message map and whether button permissions may be set. It has only plain field access and no
 * logic.
 */
package com.zalmevel.ebuilder.form.sdk.vo;

import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ButtonFsInfoVo implements Serializable {

    private List<ButtonActionMul> actions;
    private List<ButtonPermission> permissions;
    private CustomTips customTips;
    /**
     * Free-form keys and values, and nothing here fixes their names.
     */
    private Map<String,Object> logMessage;
    /**
     * A Boolean, so null (not set) stays distinct from false.
     */
    private Boolean canSetButtonPermission;
    public List<ButtonActionMul> getActions() {
        return actions;
    }

    public void setActions(List<ButtonActionMul> actions) {
        this.actions = actions;
    }

    public List<ButtonPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<ButtonPermission> permissions) {
        this.permissions = permissions;
    }

    public CustomTips getCustomTips() {
        return customTips;
    }

    public void setCustomTips(CustomTips customTips) {
        this.customTips = customTips;
    }

    public Map<String, Object> getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(Map<String, Object> logMessage) {
        this.logMessage = logMessage;
    }

    public Boolean getCanSetButtonPermission() {
        return canSetButtonPermission;
    }

    public void setCanSetButtonPermission(Boolean canSetButtonPermission) {
        this.canSetButtonPermission = canSetButtonPermission;
    }
}
