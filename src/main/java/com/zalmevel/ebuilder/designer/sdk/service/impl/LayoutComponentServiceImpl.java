/*
 * Reads and writes layout components through the DAO, scoping each query to a tenant and
 * post-processing what comes back. Every read that returns entities goes through prepare, which
 * parses each component's JSON config text into its config map and, unless user components are
 * asked for, drops those with a positive belong user. Writes go the other way: toStored fills a
 * missing tenant key and turns a non-empty config map back into config text before the DAO insert
 * or update. When isNoTenantPage is true, the DAO gets null as the tenant key.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.util.LayoutComponentUtil;
import com.zalmevel.ebuilder.designer.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Layout components over ebdd_layout_component; properties are filled by {@link LayoutComponentUtil}. */
@Service
public class LayoutComponentServiceImpl implements LayoutComponentService {

    @Autowired
    private LayoutComponentDao layoutComponentDao;

    @Autowired
    private LayoutComponentUtil layoutComponentUtil;

    @Override
    public List<LayoutComponentEntity> listByLayoutId(Long layoutId, BelongModule belongModule, String tenantKey, Long userId,
                                                      boolean isNoTenantPage, boolean withDeleted, boolean returnCusComp) {
        // For pages without a tenant, null goes to the DAO in place of the tenant key;
        // belongModule does not reach this query.
        List<LayoutComponentEntity> comps = layoutComponentDao.listByLayoutId(layoutId, withDeleted, userId, isNoTenantPage ? null : tenantKey);
        return prepare(comps, returnCusComp);
    }

    @Override
    public List<LayoutComponentEntity> listByLayoutIds(List<Long> layoutIds, String tenantKey, Long userId,
                                                       boolean isNoTenantPage, boolean returnCusComp) {
        // A null or empty id list returns a new empty list without querying.
        if (layoutIds == null || layoutIds.isEmpty()) {
            return new ArrayList<>();
        }
        return prepare(layoutComponentDao.listByLayoutIds(layoutIds, userId, isNoTenantPage ? null : tenantKey), returnCusComp);
    }

    @Override
    public List<LayoutComponentEntity> listByPage(Long pageId, Long userId, String tenantKey, TerminalType clientType, boolean isNoTenantPage) {
        // User components are always kept here; the terminal type goes to the DAO by its enum
        // name, or as null when none is given.
        return prepare(layoutComponentDao.listByPage(pageId, userId, isNoTenantPage ? null : tenantKey,
                clientType == null ? null : clientType.name()), true);
    }

    @Override
    public List<LayoutComponentEntity> listByCompIds(List<String> compIds, Long userId, String tenantKey) {
        if (compIds == null || compIds.isEmpty()) {
            return new ArrayList<>();
        }
        // There is no no-tenant switch here, so the tenant key always goes to the DAO; userId is
        // not used.
        return prepare(layoutComponentDao.listByCompIds(compIds, tenantKey), true);
    }

    @Override
    public List<String> listCompIdsByPageId(Long pageId, String tenantKey, boolean isNoTenantPage) {
        return layoutComponentDao.listCompIdsByPageId(pageId, isNoTenantPage ? null : tenantKey);
    }

    @Override
    public List<Long> listLayoutIdByCompIds(List<String> compIds, String tenantKey) {
        if (compIds == null || compIds.isEmpty()) {
            return new ArrayList<>();
        }
        return layoutComponentDao.listLayoutIdByCompIds(compIds, tenantKey);
    }

    @Override
    public Long getPageIdByCompId(String compId, boolean isNoTenantPage, String tenantKey) {
        return layoutComponentDao.getPageIdByCompId(compId, isNoTenantPage ? null : tenantKey);
    }

    @Override
    public Long getCountByMaterComponent(List<Long> masterIds, String tenantKey) {
        if (masterIds == null || masterIds.isEmpty()) {
            return 0L;
        }
        // A null count from the DAO becomes 0, so callers always get a number.
        Long count = layoutComponentDao.getCountByMaterComponent(masterIds, tenantKey);
        return count == null ? 0L : count;
    }

    @Override
    public void listIdsByTenant(Page<LayoutComponentEntity> page, String lastRunCompId, String tenantKey) {
        layoutComponentDao.listIdsByTenant(page, lastRunCompId, tenantKey);
    }

    @Override
    public void fillProperty(List<LayoutComponentEntity> comps, BelongModule belongModule, Long userId, String tenantKey) {
        if (comps == null || comps.isEmpty()) {
            return;
        }
        // Null or empty lists return early; otherwise the utility gets the caller's module, user
        // and tenant, with null as its first argument.
        layoutComponentUtil.fillProperty(null, comps, belongModule, userId, tenantKey);
    }

    @Override
    public void fillProperty(List<LayoutComponentEntity> comps) {
        if (comps == null || comps.isEmpty()) {
            return;
        }
        layoutComponentUtil.fillProperty(comps, null);
    }

    @Override
    public void batchCreate(List<LayoutComponentEntity> comps, String tenantKey) {
        if (comps == null || comps.isEmpty()) {
            return;
        }
        // Every component is converted before any insert, and the tenant key and config text are
        // set on the caller's own objects.
        comps.forEach(c -> toStored(c, tenantKey));
        // Inserts in chunks of at most 100 rows; for example, 250 components make three
        // batchInsert calls of 100, 100 and 50.
        for (List<LayoutComponentEntity> part : Lists.partition(comps, 100)) {
            layoutComponentDao.batchInsert(part);
        }
    }

    @Override
    public void batchUpdate(List<LayoutComponentEntity> comps, String tenantKey) {
        // Only null returns early; an empty list loops zero times. Rows are updated one at a time,
        // each converted first.
        if (comps == null) {
            return;
        }
        for (LayoutComponentEntity comp : comps) {
            layoutComponentDao.update(toStored(comp, tenantKey));
        }
    }

    @Override
    public void deleteByIds(List<String> ids, String tenantKey) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // One timestamp is taken for the whole batch and goes with the ids to the DAO.
        layoutComponentDao.deleteByIds(ids, tenantKey, DateUtil.getTimestamp());
    }

    @Override
    public void changeDeleteTypeByPageId(Long layoutId, int deleteType) {
        // The argument goes to the DAO as a layout id, together with the current timestamp.
        layoutComponentDao.changeDeleteTypeByLayoutId(layoutId, deleteType, DateUtil.getTimestamp());
    }

    /** The config map is the parsed config; components of a user are left out unless asked for. */
    @SuppressWarnings("unchecked")
    private List<LayoutComponentEntity> prepare(List<LayoutComponentEntity> comps, boolean returnCusComp) {
        // A null DAO result becomes an empty list.
        if (comps == null) {
            return new ArrayList<>();
        }
        for (LayoutComponentEntity comp : comps) {
            // A config map that is already set is kept; only a null map with config text is
            // parsed.
            if (comp.getConfigMap() == null && comp.getConfig() != null) {
                comp.setConfigMap(JSONUtil.parse(comp.getConfig(), Map.class));
            }
        }
        if (returnCusComp) {
            return comps;
        }
        // Keeps components whose belong user is null or not positive; for example, belongUser 0
        // stays and 42 is dropped.
        return comps.stream().filter(c -> c.getBelongUser() == null || c.getBelongUser() <= 0).collect(Collectors.toList());
    }

    private LayoutComponentEntity toStored(LayoutComponentEntity comp, String tenantKey) {
        // A tenant key already on the component wins over the one passed in.
        if (comp.getTenantKey() == null) {
            comp.setTenantKey(tenantKey);
        }
        // A null or empty config map leaves the existing config text as it is.
        if (comp.getConfigMap() != null && !comp.getConfigMap().isEmpty()) {
            comp.setConfig(JSONUtil.stringify(comp.getConfigMap()));
        }
        return comp;
    }
}
