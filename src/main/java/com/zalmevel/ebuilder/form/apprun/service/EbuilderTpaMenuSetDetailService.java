package com.zalmevel.ebuilder.form.apprun.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuAllowSetDetailPO;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuAllowSetDetailVO;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * Detail rows behind the flow, auth and message settings. Depending on the overload, the menu type
 * is passed either as MenuType or as a plain string.
 */
public interface EbuilderTpaMenuSetDetailService extends EbBaseService<EbuilderTpaMenuAllowSetDetailPO> {

    /**
     * @param menuType 流程设置 {@link MenuType#FLOW}，权限设置 {@link MenuType#AUTH}，消息推送 {@link MenuType#MESSAGE}
     * @param user 当前用户信息
     */
    Page<EbuilderTpaMenuAllowSetDetailVO> getTpaObjAllowSetDetailList(Long menuSetId, Long tpaMenuSetId, Long tpaExtObjId, String employeeFormId, MenuType menuType, User user);

    /**
     * 通过菜单设置id 获取 页面表单中 设置为允许的 表单id列表，使用于流程/权限/消息推送 这3种数据的获取
     * 这里的菜单设置id 为 【流程、权限、消息推送】设置项 表中的 menu_set_id，即表单id
     *      注意！这里通过 menu_set_id (表单id) 去查询 这里只获取 权限设置 为 true 的数据
     * @param appId 应用id
     * @return 权限设置为允许的 表单id列表
     */
    List<Long> getTpaObjAllowSetDetailList(Long appId, MenuType menuType, User user);

    /**
     * 通过 menuSetId 查询满足条件的所有（表单/字段） 数据字段id
     * @param menuSetId 菜单设置id
     * @param menuType 流程设置 {@link MenuType#FLOW}，权限设置 {@link MenuType#AUTH}，消息推送 {@link MenuType#MESSAGE}
     * @return 权限设置为允许的表单字段id列表
     */
    List<Long> getAllowSetFieldIds(Long menuSetId, String menuType);
    /**
     * Takes a list of menu set ids and returns nothing, so callers get no field ids back from this
     * overload.
     */
    void getAllowSetFieldIds(List<Long> menuSetIdList, String menuType);

    /**
     * 通过入参 idList 过滤掉 设置为 menuType 的字段id
     * @param menuSetIdList 表单/菜单ID 列表
     * @param menuType 消息标题 groupName
     * @return 移除之后的 表单/菜单ID 列表
     */
    List<Long> filterNoAllowSetFieldIds(List<Long> menuSetIdList, String menuType);

    /**
     * 可输入页码跳转 通过提供的 表单id 和 跳转页码获取对应需要附带开启 流程/权限/消息推送 的表单字段id
     * 注意处理 页码小于1 和 页码大于开启字段个数 分页的情况；
     * @param menuSetId 表单id
     * @param currentPage 跳转页码
     * @param menuType 菜单类型（流程/权限/消息） 这里不传则默认权限
     * @return 对应页码的字段id或者默认返回前10条
     */
    List<Long> getAllowSetFieldIds(Long menuSetId, Integer currentPage, Integer pageSize, String menuType);

    /**
     * Inserts or updates a single detail row on behalf of the given employee and returns that row.
     */
    EbuilderTpaMenuAllowSetDetailPO saveOrUpdatePO(EbuilderTpaMenuAllowSetDetailPO po, SimpleEmployee user);
}
