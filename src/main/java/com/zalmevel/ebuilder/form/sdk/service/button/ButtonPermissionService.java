package com.zalmevel.ebuilder.form.sdk.service.button;

import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * Reads and writes the usage permissions attached to buttons.
 */
public interface ButtonPermissionService {
    /**
     * Builds the permission a button gets when none has been configured.
     */
    ButtonPermission getDefaultButtonPermission(Long buttonId,SimpleEmployee user);

    void setBaseAttribute(ButtonPermission buttonInfo, User user);

    void setShowlevelAttribute(ButtonPermission createdBtn, User user);

    /**
     * Prepares the condition part of a permission before it is stored.
     */
    void handlerCondition(ButtonPermission buttonPermission, User user);

    /**
     * 删除本按钮中除了ids以外的按钮权限
     * @param ids
     * @param buttonId
     * @param user
     */
    @Deprecated
    void batchDeleteNotIn(List<Long> ids, Long buttonId, SimpleEmployee user);

    /**
     * 批量删除不在id列表中的权限
     * @param ids
     * @param user
     */
    @Deprecated
    void batchDeleteNotIn(List<Long> ids, SimpleEmployee user);

    /**
     * Unlike saveBatch, this takes the acting user.
     */
    void addList(List<ButtonPermission> buttonPermissionList, User user);

    /**
     * 获取按钮权限列表
     *
     * @param id                 buttonId
     * @param user               user
     * @param thirdPartyConfigId 第三方类型id-配置表单id
     * @return
     */
    List<ButtonPermission> getButtonPermissionList(Long id, SimpleEmployee user, TPSearchDto thirdPartyConfigId);


	/**
	 * 获取按钮权限列表
	 *
	 * @param id   buttonId
	 * @param user user
	 * @return
	 */
	@Deprecated
	List<ButtonPermission> getButtonPermissionList(Long id, SimpleEmployee user);

    /**
     * No user is passed, so any user-based fields must be set on the list first.
     */
    void saveBatch(List<ButtonPermission> list);

    /**
     * 批量更新按钮权限
     * @param buttonPermissions
     * @param employee
     * @param thirdPartyConfigId 第三方类型id-配置表单id
     */
    void updateBatchById(List<ButtonPermission> buttonPermissions, SimpleEmployee employee, Integer thirdPartyConfigId);

	/**
	 * 批量更新按钮权限
	 *
	 * @param buttonPermissions
	 * @param employee
	 */
	@Deprecated
	void updateBatchById(List<ButtonPermission> buttonPermissions, SimpleEmployee employee);

    /**
     * No user is passed; the caller fills in creator and tenant data beforehand.
     */
    void save(ButtonPermission buttonPermission);

    /**
     * Deletes permissions by id for the given user.
     */
    void deleteByIds(List<Long> needDeleteIds, User user);

}
