/*
 * Keeps each user's customisations of a page's layout components in two stores. Custom-config rows
 * are kept per component id, user and visibility scope. Layout component entities are kept for
 * components that exist only in one user's version of the page. save reconciles a complete
 * submitted configuration against the page's base components and the user's existing custom rows,
 * creating, updating and deleting in both stores. save, delete and revert read the user and tenant
 * from UserContext and TenantContext, while saveComponent takes them as arguments. delete, revert
 * and changeDeleteTypeByPageId first list the page's components through LayoutComponentService and
 * then act on their ids.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.designer.sdk.dao.LayoutComponentCustomDao;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentCustomService;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LayoutComponentCustomServiceImpl implements LayoutComponentCustomService {

    @Autowired
    private LayoutComponentCustomDao layoutComponentCustomDao;
    @Autowired
    private LayoutComponentService layoutComponentService;

    @Override
    public Integer getIsOutdateByClientType(Long userId, Long pageId, String tenantKey, TerminalType clientType) {
        return layoutComponentCustomDao.getIsOutdateByClientType(userId, pageId, tenantKey, clientType);
    }

    /**
     * customConfigList is treated as the user's full configuration for the page: any component the
     * user had customised before but that is missing from this list loses its custom row
     * afterwards.
     */
    @Override
    public void save(Long pageId, List<Map> customConfigList, boolean isNoTenantPage) {
        Long userId = UserContext.getUserId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        List<String> componentIds = layoutComponentService.listCompIdsByPageId(pageId, tenantKey, isNoTenantPage);
        // cusCompIds is changed during the loop. Each id that is matched is removed, so only ids
        // the submission no longer mentions are left for the delete steps below.
        List<String> cusCompIds = layoutComponentCustomDao.findCusCompIdsByPageId(pageId, tenantKey, isNoTenantPage, userId);
        List<LayoutComponentEntity> createList = new ArrayList<>();
        List<LayoutComponentEntity> updateList = new ArrayList<>();
        for (Map<String, Object> customConfig : customConfigList) {
            String componentId = Util.null2String(customConfig.get("id"));
            Long layoutId = Util.getLongValue(customConfig.get("layoutId"));
            String config = JSONUtil.stringify(customConfig);
            boolean customAddCom = true;
            // A config counts as a user-added component only when its id is not a base component
            // of the page and it has no "layout" key. For example, id "c9" missing from
            // componentIds and with no "layout" entry leaves customAddCom true.
            if (componentIds.contains(componentId) || customConfig.containsKey("layout")) {
                customAddCom = false;
            }
            LayoutComponentEntity layoutComponentEntity = null;
            // For a user-added component the whole map becomes a component entity owned by this
            // user. The custom row then stores just "{}", because the full definition is held by
            // the entity.
            if (customAddCom) {
                layoutComponentEntity = JSONUtil.parse(config, LayoutComponentEntity.class);
                layoutComponentEntity.setLayoutId(layoutId);
                layoutComponentEntity.setBelongUser(userId);
                layoutComponentEntity.setTenantKey(tenantKey);
                layoutComponentEntity.setCreateTime(DateUtil.getTimestamp());
                layoutComponentEntity.setUpdateTime(DateUtil.getTimestamp());
                layoutComponentEntity.setDeleteType(0);
                config = "{}";
            }
            // A new custom row is made for ids the user had not customised. A user-added
            // component's entity is queued for batch creation, or for batch update on the else
            // branch.
            if (!cusCompIds.contains(componentId)) {
                if (customAddCom) {
                    createList.add(layoutComponentEntity);
                }
                ComponentCustomEntity componentCustom = ComponentCustomEntity.build(componentId, userId, config, tenantKey, VisibleScope.PERSONAL);
                layoutComponentCustomDao.create(componentCustom);
            } else {
                if (customAddCom) {
                    updateList.add(layoutComponentEntity);
                }
                layoutComponentCustomDao.update(componentId, config, userId, DateUtil.getTimestamp(), tenantKey, VisibleScope.PERSONAL);
                // Removing the matched id is what marks the ids still left after the loop as
                // stale.
                cusCompIds.remove(componentId);
            }
        }
        // The custom rows of all stale ids are deleted, whether or not they are base components.
        if (cusCompIds.size() > 0) {
            layoutComponentCustomDao.delete(pageId, userId, tenantKey, cusCompIds, DateUtil.getTimestamp());
        }
        if (createList.size() > 0) {
            layoutComponentService.batchCreate(createList, tenantKey);
        }
        if (updateList.size() > 0) {
            layoutComponentService.batchUpdate(updateList, tenantKey);
        }
        // Only stale ids that are not base components, meaning user-added components, also lose
        // their component entity. A stale base component keeps its entity and loses only its
        // custom row.
        if (cusCompIds.size() > 0) {
            List<String> deleteIds = cusCompIds.stream().filter(id -> !componentIds.contains(id)).collect(Collectors.toList());
            if (deleteIds.size() > 0) {
                layoutComponentService.deleteByIds(deleteIds, tenantKey);
            }
        }
    }

    /**
     * Does nothing when pageId is null or the component does not belong to pageId. An existing row
     * for the same component, employee, tenant and scope is updated. Otherwise a new row is built,
     * and it records the employee only for PERSONAL scope, so rows of other scopes are created
     * with a null user.
     */
    @Override
    public void saveComponent(Long pageId, String compId, String customConfig, boolean isNoTenantPage, Long employeeId, String tenantKey, VisibleScope visibleScope) {
        if (pageId !=null && pageId.equals(layoutComponentService.getPageIdByCompId(compId,isNoTenantPage, tenantKey))) {
            if (layoutComponentCustomDao.isExist(compId, employeeId, tenantKey, visibleScope) > 0) {
                layoutComponentCustomDao.update(compId, customConfig, employeeId, DateUtil.getTimestamp(), tenantKey, visibleScope);
            } else {
                ComponentCustomEntity componentCustom = null;
                if (visibleScope.equals(VisibleScope.PERSONAL)) {
                    componentCustom = ComponentCustomEntity.build(compId, employeeId, customConfig, tenantKey, visibleScope);
                } else {
                    componentCustom = ComponentCustomEntity.build(compId, null, customConfig, tenantKey, visibleScope);
                }
                layoutComponentCustomDao.create(componentCustom);
            }
        }
    }

    @Override
    public ComponentCustomEntity getCustomConfigConfig(Long pageId, String compId, Long employeeId, String tenantKey, VisibleScope visibleScope) {
        return layoutComponentCustomDao.getCustomConfigConfig(pageId, compId, employeeId, tenantKey, visibleScope);
    }

    /**
     * 删除自定义
     *
     * @param pageId         页面id
     * @param clientType     终端
     * @param isNoTenantPage 是否公版页面
     */
    @Override
    public void delete(Long pageId, TerminalType clientType, boolean isNoTenantPage) {
        String tenantKey = TenantContext.getCurrentTenantKey();
        Long userId = UserContext.getUserId();
        List<LayoutComponentEntity> components = layoutComponentService.listByPage(pageId, userId, tenantKey, clientType, isNoTenantPage);
        List<String> idsCusCompDelete = new ArrayList<>();
        List<String> idsCompDelete = new ArrayList<>();
        for (LayoutComponentEntity component : components) {
            idsCusCompDelete.add(component.getId());
            if (userId.equals(component.getBelongUser())) {
                idsCompDelete.add(component.getId());
            }
        }
        if (idsCusCompDelete.size() > 0) {
            layoutComponentCustomDao.delete(pageId, userId, tenantKey, idsCusCompDelete, DateUtil.getTimestamp());
        }
        if (idsCompDelete.size() > 0) {
            layoutComponentService.deleteByIds(idsCompDelete, tenantKey);
        }

    }


    /**
     * 恢复默认
     *
     * @param pageId         页面id
     * @param clientType     终端
     * @param isNoTenantPage 是否公版页面
     */
    @Override
    public void revert(Long pageId, TerminalType clientType, boolean isNoTenantPage) {
        String tenantKey = TenantContext.getCurrentTenantKey();
        Long userId = UserContext.getUserId();
        List<LayoutComponentEntity> components = layoutComponentService.listByPage(pageId, userId, tenantKey, clientType, isNoTenantPage);
        List<String> compIds = components.stream().map(LayoutComponentEntity::getId).collect(Collectors.toList());
        changeIsOutdateByCompIds(compIds, 0, UserContext.getUserId());
    }


    /**
     * 回收站
     *
     * @param pageId     页面id
     * @param deleteType 删除类型
     * @param tenantKey  租户
     */
    @Override
    public void changeDeleteTypeByPageId(Long pageId, Integer deleteType, String tenantKey) {
        Long userId = UserContext.getUserId();
        List<LayoutComponentEntity> components = layoutComponentService.listByPage(pageId, userId, tenantKey, null, false);
        List<String> componentIds = components.stream().map(LayoutComponentEntity::getId).collect(Collectors.toList());
        if (componentIds == null || componentIds.size() == 0) return;
        layoutComponentCustomDao.changeDeleteTypeByCompId(componentIds, deleteType, DateUtil.getTimestamp(), tenantKey);
    }

    /**
     * 按组件更新过期状态
     *
     * @param compIds    组件id
     * @param isOutdate  过期状态
     * @param employeeId 人
     */
    @Override
    public void changeIsOutdateByCompIds(List<String> compIds, int isOutdate, Long employeeId) {
        if (compIds == null || compIds.size() == 0) return;
        layoutComponentCustomDao.changeIsOutdateByCompIds(compIds, isOutdate, employeeId, DateUtil.getTimestamp(), TenantContext.getCurrentTenantKey());
    }

    /**
     * 按布局更新过期状态
     *
     * @param layoutIds  布局id
     * @param isOutdate  过期状态
     * @param employeeId 人
     */
    @Override
    public void changeIsOutdateByLayoutIds(List<String> layoutIds, int isOutdate, Long employeeId) {
        if (layoutIds == null || layoutIds.size() == 0) return;
        List<Long> layoutIdList = layoutIds.stream().filter(s -> s != null && !s.isEmpty()).map(Long::parseLong).collect(Collectors.toList());
        layoutComponentCustomDao.changeIsOutdateByLayoutIds(layoutIdList, isOutdate, employeeId, DateUtil.getTimestamp(), TenantContext.getCurrentTenantKey());
    }


}
