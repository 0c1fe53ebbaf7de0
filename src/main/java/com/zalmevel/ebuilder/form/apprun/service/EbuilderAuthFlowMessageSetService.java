package com.zalmevel.ebuilder.form.apprun.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderAuthFlowMessageSetPO;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetDto;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetRequest;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetVo;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * 前端（运行态）服务支撑接口
 *      流程、权限、消息推送 设置
 */
public interface EbuilderAuthFlowMessageSetService extends EbBaseService<EbuilderAuthFlowMessageSetPO> {

    /**
     * 保存 【流程、权限、消息推送】设置项 的配置
     * @param ebuilderAuthFlowMessageSetRequest 请求体
     * @param user 用户信息
     * @return 保存后数据结果对象
     */
    EbuilderAuthFlowMessageSetRequest saveOrUpdateMenuSet(EbuilderAuthFlowMessageSetRequest ebuilderAuthFlowMessageSetRequest, User user);

    /**
     * 通过相关参数 获取对应 【流程、权限、消息推送】设置项 的 表单（流程）分页结果
     * @param authFlowMessageSetDto 前端查询参数
     * @param user 用户信息
     * @return 【流程、权限、消息推送】设置项 的 表单（流程）分页信息
     */
    Page<EbuilderAuthFlowMessageSetVo> getAuthFlowMessageSet(EbuilderAuthFlowMessageSetDto authFlowMessageSetDto, User user);

    /**
     * 获取 【权限】 设置为允许的 表单id列表
     * @param appId 应用id
     * @param user 用户信息
     * @return 权限设置为允许的 表单id列表
     */
    List<Long> getAllowSetFormIds(Long appId, User user);

    /**
     * 获取指定菜单类型（流程/权限/消息推送）设置为允许的 表单id列表
     * @param appId 应用id
     * @param menuType 菜单类型
     * @param user 用户信息
     * @return 设置为允许的 表单id列表
     */
    List<Long> getAllowSetFormIds(Long appId, String menuType, User user);
}
