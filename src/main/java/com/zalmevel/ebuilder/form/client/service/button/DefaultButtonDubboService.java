/*
 * Implements the button service contract without touching any data: each save or query method
 * returns null, and deleteButton does nothing. Callers get null rather than a button or an empty
 * list.
 */
package com.zalmevel.ebuilder.form.client.service.button;

import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

public class DefaultButtonDubboService implements ButtonDubboService {

    /**
     * The button, its action and permission lists, and the user are all ignored, so nothing is
     * saved and no id is assigned.
     */
    @Override
    public Button saveOrUpdateButton(Button button, List<ButtonAction> actionDatas, List<ButtonPermission> permissionDatas, User user) {

        return null;
    }

    @Override
    public void deleteButton(Long buttonId, User user) {

    }

    @Override
    public List<Button> getAllButtonByObjId(Long objId, User user) {
        return null;
    }

    /**
     * No permission filtering happens here; the method returns null rather than an empty list, so
     * any caller that iterates the result must check for null first.
     */
    @Override
    public List<Button> getButtonsWithPermission(Long objId, Long dataId, SimpleEmployee user) {
        return null;
    }
}
