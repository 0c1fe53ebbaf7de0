package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.designer.api.rest.dto.PortalViewQueryDto;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;

/**
 * Portal pages are addressed by portalId, which plays the role of pageId elsewhere.
 */
@Api("ebuilder设计器门户相关接口")
public interface PortalPageLayoutRest {
    /**
     * @param portalId     查询对象的portalId
     * @param terminalType 终端类型
     * @param employeeId   人员id
     * @param tenantKey    租户key
     * @return Boolean
     */
    WeaResult<Boolean> initByPage(Long portalId, TerminalType terminalType, Long employeeId, String tenantKey);

    /**
     * 新增页面对象
     *
     * @param pageLayoutEntity 页面对象
     * @return Boolean
     */
    WeaResult<Boolean> initByPage(PageLayoutEntity pageLayoutEntity);

    /**
     * 批量新增页面对象
     *
     * @param pageLayoutEntityList 页面对象列表
     * @return Boolean
     */
    WeaResult<Boolean> batchInitByPage(List<PageLayoutEntity> pageLayoutEntityList);

    /**
     * 通过id,删除页面对象
     *
     * @param pageId pageId
     * @return Boolean
     */
    WeaResult<Boolean> deleteByPageId(Long[] pageId);

    /**
     * 通过id,删除页面对象
     *
     * @param pageId pageId
     * @return Boolean
     */
    WeaResult<Boolean> deleteByPageId(Long[] pageId, Long employeeId, String tenantKey);

    /**
     * 通过id，在删除数据表移除记录
     * @param pageId id
     * @param tenantKey tenantKey
     * @return Boolean
     */
    WeaResult<Boolean> removeByPageId(Long[] pageId, String tenantKey);

    /**
     * 通过id，恢复页面
     * @param pageId id
     * @param tenantKey tenantKey
     * @return Boolean
     */
    WeaResult<Boolean> restoreByPageId(Long[] pageId, String tenantKey);

    /**
     * 通过pageId获取页面布局
     *
     * @param pageId pageId
     * @return PageLayoutEntity
     */
    WeaResult<PageLayoutEntity> listLayoutByPageId(Long pageId);

    /**
     * 通过pageId获取组件细节
     *
     * @param id id
     * @param version version
     * @return LayoutComponentEntity
     */
    WeaResult<LayoutComponentEntity> getComponentById(String id, String version);

    /**
     * 复制页面对象
     *
     * @param params params
     * @return Boolean
     */
    WeaResult<Boolean> copyByPage(Map<String, String> params);

    /**
     * containExt decides whether extended page data is included in the result.
     */
    WeaResult<PageLayoutEntity> listLayoutByPageId(Long pageId, boolean containExt);


    /**
     * createMenu and compId change how the view is built; the shorter overloads leave compId
     * unset.
     */
    WeaResult<Map<String, Object>> portalView(Long pageId, String menuCode, String sceneCode, boolean createMenu, Long compId);

    WeaResult<Map<String, Object>> portalView(Long pageId, String menuCode, String sceneCode, boolean createMenu);

    /**
     * Takes the same query arguments bundled in one DTO.
     */
    WeaResult<Map<String, Object>> portalView(PortalViewQueryDto queryDto);

    /**
     * Capitalized name, unlike the other methods; keep it as is, since callers bind to it by name.
     */
    WeaResult<Map<String, Object>> ExportByPortal(List<Long> ids);

    /**
     * compId and portalId are mapping tables used during import, not single ids.
     */
    WeaResult<Boolean> ImportByPortal(Map<String, Object> map, Map<Long, Long> compId, Map<String, String> portalId);

    /**
     * 加锁或解锁门户
     * @param isLock       是否加锁
     * @param portalId     门户id
     * @param tenantKey    租户key
     * @return 结果
     */
    WeaResult<Boolean> lockOrUnlockPage(boolean isLock, Long portalId, String tenantKey);

    /**
     * 根据门户id列表获取锁状态
     * @param portalIds 门户id列表
     * @param tenantKey 租户key
     * @return 门户id和锁状态的映射
     */
    WeaResult<Map<Long, Boolean>> getLockStatusByPageIds(List<Long> portalIds, String tenantKey);
    /**
     * Moves the listed portals from oldTenantKey to newTenantKey.
     */
    WeaResult<Boolean> updateTenantKeyByPageIds(List<Long> portalIds, String oldTenantKey, String newTenantKey);
}
