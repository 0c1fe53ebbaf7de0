package com.zalmevel.ebuilder.form.client.service.button;

import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * 按钮接口
 *
 */
public interface ButtonDubboService {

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
     * 查询按钮的阅读编辑大权限
     * @param objId 按钮对应的关联Id，列表或者表单的Id
     * @param dataId 数据Id
     * @param user 用户
     * @return 有权限的按钮
     */
    List<Button> getButtonsWithPermission(Long objId, Long dataId, SimpleEmployee user);

}
