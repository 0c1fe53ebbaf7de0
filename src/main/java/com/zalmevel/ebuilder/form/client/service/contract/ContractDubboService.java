package com.zalmevel.ebuilder.form.client.service.contract;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * 合同管理编辑框接口
 *
 */
public interface ContractDubboService {

    /**
     * 保存或更新按钮
     *
     * @param button          按钮数据
     * @param actionDatas     事件数据
     * @param permissionDatas 权限数据
     * @param user            操作人
     */
    Button saveOrUpdateButton(Button button, List<ButtonAction> actionDatas, List<ButtonPermission> permissionDatas, User user);

    /**
     * 删除按钮
     *
     * @param buttonId 按钮id
     * @param user     操作人
     */
    void deleteButton(Long buttonId, User user);


    /**
     * 获取所有按钮
     *
     * @param objId 对象Id
     * @param user  操作人
     */
    List<Button> getAllButtonByObjId(Long objId, User user);

    /**
     * 获取所有列表
     *
     * @param objId 对象Id
     * @param user  操作人
     */
    List<com.zalmevel.ebuilder.form.common.entity.list.List> getAllListByObjId(Long objId, User user);




    /**
     * 获取对象数据
     * @param objId 对象Id
     * @param user 操作人
     * @return 对象数据
     */
    Obj getObjById(Long objId, User user);

}
