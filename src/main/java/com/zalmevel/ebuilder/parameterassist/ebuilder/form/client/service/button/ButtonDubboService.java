/*
 * Each button operation returns one id as a string: the button's object id, the button id, or the
 * objId argument. The action lists, permission lists, users, employees and data ids are not read.
 * No method keeps state, so calls can be made in any order.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.button;

import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

public class ButtonDubboService {
    /**
     * The id comes from the button itself, so a null button throws a NullPointerException, while
     * null action or permission lists are fine.
     */
    public static String saveOrUpdateButton(Button button, List<ButtonAction> actionDatas, List<ButtonPermission> permissionDatas, User user){
        return StringUtils.toString(button.getObjId());
    }

    /**
     * Unlike the other methods, this returns the button's own id rather than an object id.
     */
    public static String deleteButton(Long buttonId, User user){
        return StringUtils.toString(buttonId);
    }

    public static String getAllButtonByObjId(Long objId, User user){
        return StringUtils.toString(objId);
    }

    /**
     * dataId is not read, so every data row of one object gives the same string.
     */
    public static String getButtonsWithPermission(Long objId, Long dataId, SimpleEmployee user){
        return StringUtils.toString(objId);
    }
}
