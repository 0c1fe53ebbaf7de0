package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.dto.LogicRelateLayoutDto;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 逻辑流后台专用Rest
 */
public interface LogicFlowRest {

    /**
     * 通过逻辑流id获取layoutId
     * @param pageId 页面id
     * @param version 版本
     * @param tenantKey 租户
     */
    @Deprecated
    WeaResult<Map<String, Object>> getLogicLayoutById(Long pageId, Long version, String tenantKey);

    /**
     * 通过布局id获取组件逻辑相关信息
     * @param layoutId 布局id
     * @param isNoTenantPage 不需要租户信息时为true，谨慎使用
     * @param tenantKey 租户
     * @param userId 用户id
     * @return LayoutComponentEntity 布局组件信息
     */
    default List<LayoutComponentEntity> listLogicConfigByLayoutId(Long layoutId, boolean isNoTenantPage, String tenantKey, Long userId) {
        // Default implementations return null, so callers must null-check unless an implementation
        // overrides this.
        return null;
    }

    /**
     * 更新组件逻辑相关信息
     *
     * @param layoutComponents Logic Data
     */
    default void updateLogicConfig(List<LayoutComponentEntity> layoutComponents) {
    }

    /**
     * 获取布局信息
     *
     * @param id         布局id
     * @param employeeId 人员id
     * @param tenantKey  租户
     * @return PageLayoutEntity 布局信息
     */
    default PageLayoutEntity getLayoutById(Long id, Long employeeId, String tenantKey) {
        // Returns null by default; implementations decide whether components are included.
        return null;
    }

    /**
     * 获取布局信息
     *
     * @param id           布局id
     * @param containComps 是否包含组件数据
     * @param employeeId   人员id
     * @param tenantKey    租户
     * @return PageLayoutEntity 布局信息
     */
    default PageLayoutEntity getLayoutById(Long id, boolean containComps, Long employeeId, String tenantKey) {
        // Also returns null by default, whatever containComps says.
        return null;
    }

    /**
     * 客户端类型获取pageId对应的layoutId
     * @param pageId      pageId
     * @param terminalType 终端类型
     * @param tenantKey 租户
     * @return layoutId
     */
    default Long getLayoutIdByPageId(Long pageId, TerminalType terminalType, String tenantKey) {
        // Null by default means callers cannot tell a missing layout from a method that was never
        // implemented.
        return null;
    }

    /**
     * 保存逻辑代码库后台代码
     *
     * @param id           ecodeID或逻辑流layoutId
     * @param ecodeId      ecodeID
     * @param ecodeVersion 版本号
     * @param updateTime   更新时间
     * @param tenantKey    租户id
     */
    default void saveLogicEcode(Long id, Long ecodeId, int ecodeVersion, Timestamp updateTime, String tenantKey) {
    }


    /**
     * 保存serverless id
     * @param id             ecodeID或逻辑流layoutId
     * @param logicServlessId   serverless id
     * @param updateTime   更新时间
     * @param tenantKey 租户id
     */
    default void saveLogicServlessId(Long id, Long logicServlessId, Timestamp updateTime, String tenantKey) {
    }


    /**
     * 获取布局信息
     *
     * @param id        布局id
     * @param tenantKey 租户
     * @return PageLayoutEntity 布局信息
     */
    default PageLayoutEntity getLayoutById(Long id, String tenantKey) {
        // Same null default as the other getLayoutById overloads.
        return null;
    }


    /**
     * 触发更新页面版本
     * @param pageIds 页面id列表
     * @param tenantKey 租户
     * @return 结果
     */
    default String updatePageVersion(List<Long> pageIds, String tenantKey) {
        // Default returns null instead of a status string.
        return null;
    }


    /**
     * 通过pageid查找页面扩展信息
     * @param pageId id
     * @param tenantKey 租户
     * @return 页面扩展信息
     */
    default PageExtendedEntity getExtendByPageId(Long pageId, String tenantKey) {
        // Default returns null.
        return null;
    }


    /**
     * 页面信息、页面布局、代码信息
     * @param pageId 页面id
     * @param belongModule 所属模块
     * @param tenantKey 租户ID
     * @param employeeId 人员id
     * @return 页面布局信息
     */
    default Map<String, Object> getPageInfo(Long pageId, BelongModule belongModule, String tenantKey, Long employeeId) {
        // Default returns null, so a caller gets no page, layout or code information.
        return null;
    }


    /**
     * 页面信息、页面布局、代码信息
     * @param layoutId 布局id
     * @param tenantKey 租户ID
     * @param employeeId 人员id
     * @return 页面布局信息
     */
    default Map<String, Object> getPageInfoByLayoutId(Long layoutId, String tenantKey, Long employeeId) {
        // Default returns null.
        return null;
    }

    /**
     * 校验页面权限
     * @param pageId 页面id
     * @param optType 操作类型
     * @param tenantKey 租户信息
     * @param employeeId 人员信息
     * @return state
     */
    default boolean checkPagePermission(Long pageId, OptType optType, String tenantKey, Long employeeId) {
        // Defaults to false, so an implementation that does not override this denies every
        // permission check.
        return false;
    }

    /**
     * 通过pageid查找应用代码信息
     * @param pageId 页面id
     * @param employeeId 人员id
     * @param tenantKey 租户
     * @return 应用代码信息
     */
    default Map<String, Object> getAppEcodeByPageId(Long pageId, Long employeeId, String tenantKey) {
        // Default returns null.
        return null;
    }

    /**
     * 删除页面对应的应用代码
     * @param pageId 页面id
     */
    default void deleteAppEcodeByPageId(Long pageId) {

    }

    /**
     * 批量查询有关联逻辑关系的布局id及页面id
     * @param logicRelateLayoutDto 查询参数
     * @return 关联的布局id及页面id
     */
    default LogicRelateLayoutDto getLogicRelateLayout(LogicRelateLayoutDto logicRelateLayoutDto) {
        // Unlike the other defaults, this returns an empty DTO rather than null, so callers can
        // read it without a null check.
        return new LogicRelateLayoutDto();
    }
}
