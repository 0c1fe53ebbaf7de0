/*
 * Contract for components placed on page layouts. It lists them by layout, layouts, page or
 * component ids, and maps between component ids, layout ids and page ids. It also pages through a
 * tenant's component ids, fills derived properties, and creates, updates or deletes them in
 * batches. Several reads take isNoTenantPage and returnCusComp flags alongside tenant and user.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import java.util.List;

/** The components placed on page layouts (table ebdd_layout_component). */
public interface LayoutComponentService {

    /**
     * withDeleted exists only on this single-layout read; the multi-layout form below has no such
     * flag and no BelongModule argument.
     */
    List<LayoutComponentEntity> listByLayoutId(Long layoutId, BelongModule belongModule, String tenantKey, Long userId,
                                               boolean isNoTenantPage, boolean withDeleted, boolean returnCusComp);

    List<LayoutComponentEntity> listByLayoutIds(List<Long> layoutIds, String tenantKey, Long userId,
                                                boolean isNoTenantPage, boolean returnCusComp);

    List<LayoutComponentEntity> listByPage(Long pageId, Long userId, String tenantKey, TerminalType clientType, boolean isNoTenantPage);

    List<LayoutComponentEntity> listByCompIds(List<String> compIds, Long userId, String tenantKey);

    List<String> listCompIdsByPageId(Long pageId, String tenantKey, boolean isNoTenantPage);

    List<Long> listLayoutIdByCompIds(List<String> compIds, String tenantKey);

    Long getPageIdByCompId(String compId, boolean isNoTenantPage, String tenantKey);

    Long getCountByMaterComponent(List<Long> masterIds, String tenantKey);

    /** One page of component ids of a tenant, after lastRunCompId (null: from the start), ordered by id. */
    void listIdsByTenant(Page<LayoutComponentEntity> page, String lastRunCompId, String tenantKey);

    /**
     * Unlike the single-argument overload, this form receives a module, user and tenant along with
     * the components to fill.
     */
    void fillProperty(List<LayoutComponentEntity> comps, BelongModule belongModule, Long userId, String tenantKey);

    /** Fills the component properties and style data from the system components (no custom ones). */
    void fillProperty(List<LayoutComponentEntity> comps);

    void batchCreate(List<LayoutComponentEntity> comps, String tenantKey);

    void batchUpdate(List<LayoutComponentEntity> comps, String tenantKey);

    /**
     * Ids are component id strings, matching the String compIds used by the list methods above.
     */
    void deleteByIds(List<String> ids, String tenantKey);

    void changeDeleteTypeByPageId(Long layoutId, int deleteType);
}
