/*
 * Service contract for third-party app menu settings covering flow, auth and message (MenuType) on
 * top of the generic EbBaseService for EbuilderTpaMenuSetPO rows. It declares saving the whole
 * setting bundle from a DTO, paging and saving the allowed-object list, reading the form ids
 * marked allowed for an app, and removing duplicate rows for one app and menu type.
 */
package com.zalmevel.ebuilder.form.apprun.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuSetPO;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderTpaMenuSetRequest;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.thirdparty.SaveOrUpdateTpaMenuDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

public interface EbuilderTpaMenuSetService extends EbBaseService<EbuilderTpaMenuSetPO> {

    /**
     * 获取第三方应用的相关保存数据（流程、权限、推送），封装在 dto 中
     */
    void saveOrUpdateTpaMenuSet(SaveOrUpdateTpaMenuDTO dto, SimpleEmployee user);

    Page<EbuilderTpaMenuSetVO> getTpaObjAllowList(Long formGroupId, Long groupId, Long employeeId, String keyword, MenuType menuType, User user);

    boolean saveTpaObjAllowList(EbuilderTpaMenuSetRequest request, User user);

    /**
     * 通过 appId 获取 页面表单中 设置为允许的 表单id列表，使用于流程/权限/消息推送 这3种数据的获取
     *      这里只获取 权限设置 为 true 的数据
     * @param appId 应用id
     * @return 权限设置为允许的 表单id列表
     */
    List<Long> getAllowSetFormIds(Long appId, User user);

    /**
     * Takes the menu type as a plain string, letting callers choose flow, auth or message instead
     * of the auth-only two-argument form.
     */
    List<Long> getAllowSetFormIds(Long appId, String menuType, User user);

    void deleteRepeatData(Long appId, String menuType, SimpleEmployee currentUser);



}
