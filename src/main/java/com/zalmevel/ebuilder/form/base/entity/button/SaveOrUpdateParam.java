/*
 * Bundles one Button with its ButtonAction and ButtonPermission lists so they travel as a single
 * parameter; it has no logic, and every field is null until set.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;

import java.util.List;

public class SaveOrUpdateParam {

    /**
     * Uses the common Button entity, while SaveOrUpdateParamMul carries a ButtonMul instead.
     */
    private Button button;

    private List<ButtonAction> actionDatas;

    private List<ButtonPermission> permissionDatas;

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public List<ButtonAction> getActionDatas() {
        return actionDatas;
    }

    public void setActionDatas(List<ButtonAction> actionDatas) {
        this.actionDatas = actionDatas;
    }

    public List<ButtonPermission> getPermissionDatas() {
        return permissionDatas;
    }

    public void setPermissionDatas(List<ButtonPermission> permissionDatas) {
        this.permissionDatas = permissionDatas;
    }
}
