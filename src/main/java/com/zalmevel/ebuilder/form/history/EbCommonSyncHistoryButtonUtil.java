/*
 * Copies a template button, its action and its permission onto objects that do not yet have a
 * button with the template's key. batchAddButtonInfo reads one page of such objects and clones the
 * three templates for each object. Each clone gets fresh ids plus the object's tenant and creator,
 * and the action and permission are linked to the new button. The three lists are then inserted in
 * one transaction. setBaseAttribute fills the per-copy fields of a permission.
 */
package com.zalmevel.ebuilder.form.history;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AopClass
public class  EbCommonSyncHistoryButtonUtil {

    @Autowired
    private ButtonDao buttonDao ;
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private ButtonPermissionDao buttonPermissionDao;

    /**
     * Handles at most pageSize objects per call. The query excludes objects that already carry the
     * button key, so a repeated call after this one commits reaches the next objects. A null page
     * result is treated as empty.
     */
    @Transactional
    public void batchAddButtonInfo(int pageSize, Button button, ButtonAction buttonAction, ButtonPermission buttonPermission) {
        Page<Obj> page = new Page<>(0,pageSize);
        buttonDao.getObjIdsNotHasButtonKeyByPage(page,button.getButtonKey());
        List<Obj> objs = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
        if(objs.size() == 0){
            return;
        }

        List<Button> buttons = new ArrayList<>();
        List<ButtonAction> buttonActions = new ArrayList<>();
        List<ButtonPermission> permissions = new ArrayList<>();
        for(Obj obj:objs){
            String tenantKey = obj.getTenantKey();
            Long objId = obj.getId();
            Long userId = obj.getCreator();
            // 创建新 button
            Button newButton  = new Button();
            // copyProperties makes a shallow copy, so nested objects such as a permission's
            // condition are shared with the template. The id and owner fields are overwritten
            // right after the copy.
            BeanUtils.copyProperties(button,newButton);
            newButton.setId(IdGenerator.generate());
            newButton.setTenantKey(tenantKey);
            newButton.setObjId(objId);
            newButton.setCreator(userId);

            // 创建新 buttonAction
            ButtonAction newButtonAction = new ButtonAction();
            BeanUtils.copyProperties(buttonAction,newButtonAction);
            newButtonAction.setId(IdGenerator.generate());
            newButtonAction.setCreator(userId);
            newButtonAction.setTenantKey(tenantKey);
            // The new button's id is generated a few lines earlier, which is what lets the action
            // and the permission point to it.
            newButtonAction.setButtonId(newButton.getId());

            // 创建新 buttonPermission
            ButtonPermission newPermission = new ButtonPermission();
            BeanUtils.copyProperties(buttonPermission,newPermission);
            setBaseAttribute(newPermission,tenantKey,userId);
            newPermission.setButtonId(newButton.getId());

            buttons.add(newButton);
            buttonActions.add(newButtonAction);
            permissions.add(newPermission);
        }
        // The three inserts run inside the @Transactional method, so a failure in any of them
        // rolls back all three for this page.
        buttonDao.addList(buttons);
        buttonActionDao.addList(buttonActions);
        buttonPermissionDao.addList(permissions);
    }

    /**
     * Assigns a fresh id, the tenant, the creator, the creation time and an index taken from the
     * current epoch milliseconds. conditionData takes the condition's root data only when both the
     * condition and its root data are non-null, and otherwise an empty string.
     */
    public void setBaseAttribute(ButtonPermission buttonPermission,String tenantKey,Long employeeId){
        buttonPermission.setId(IdGenerator.generate());
        buttonPermission.setTenantKey(tenantKey);
        buttonPermission.setCreator(employeeId);
        buttonPermission.setCreateTime(DateUtils.getCurrentTimestamp());
        buttonPermission.setIndex(System.currentTimeMillis());
        ConditionEditorBsRequest condition = buttonPermission.getCondition();
        if(Objects.nonNull(condition) && Objects.nonNull(condition.getRootdata())){
            buttonPermission.setConditionData(condition.getRootdata());
        } else {
            buttonPermission.setConditionData("");
        }
    }


}
