/*
 * Implements the contract service without storage. The button operations and the list and object
 * lookups ignore their arguments, deleteButton does nothing, and every other method returns null.
 */
package com.zalmevel.ebuilder.form.client.service.contract;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.teams.security.user.User;

import java.util.List;

public class DefaultContractDubboService implements ContractDubboService {

    @Override
    public Button saveOrUpdateButton(Button button, List<ButtonAction> actionDatas, List<ButtonPermission> permissionDatas, User user) {
        return null;
    }

    @Override
    public void deleteButton(Long buttonId, User user) {

    }

    /**
     * The method returns null, not an empty list, so a caller that loops over the buttons must
     * test for null first.
     */
    @Override
    public List<Button> getAllButtonByObjId(Long objId, User user) {
        return null;
    }

    @Override
    public List<com.zalmevel.ebuilder.form.common.entity.list.List> getAllListByObjId(Long objId, User user) {
        return null;
    }

    /**
     * No Obj is loaded for the id; the method returns null whatever objId and user are passed.
     */
    @Override
    public Obj getObjById(Long objId, User user) {
        return null;
    }
}
