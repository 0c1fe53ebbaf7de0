/*
 * Resolves components held inside master templates. Both lookups by component follow one path:
 * find the page component bound to a master through masterComponent, and load the master with that
 * component's own tenant key. components then parses the master's configPC JSON into entities, and
 * the wanted component is picked by id or, for the root, by pid. Tenant-less pages read with a
 * null tenant key or the WithNoTenant query. Nothing is cached, so each call queries and parses
 * again.
 */
package com.zalmevel.ebuilder.coms.sdk.service.impl;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.coms.sdk.service.MasterComponentService;
import com.zalmevel.ebuilder.designer.sdk.dao.MasterTemplateDao;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Masters over ebdd_master_component: a master holds its components as JSON lists (configPC /
 * configMobile); its root component is the one without parent.
 */
@Service
public class MasterComponentServiceImpl implements MasterComponentService {

    @Autowired
    private LayoutComponentDao layoutComponentDao;

    @Autowired
    private MasterTemplateDao masterTemplateDao;

    /**
     * The designer module's DAO of the same simple name, used to list every component of a page.
     */
    @Autowired
    private com.zalmevel.ebuilder.designer.sdk.dao.LayoutComponentDao designerLayoutComponentDao;

    @Override
    public LayoutComponentEntity getMasterComponentByPageId(Long pageId, String compId, String tenantKey, boolean isNoTenantPage) {
        // The tenant key is dropped for tenant-less pages.
        List<LayoutComponentEntity> pageComps = designerLayoutComponentDao.listByPage(pageId, null, isNoTenantPage ? null : tenantKey, null);
        for (LayoutComponentEntity pageComp : pageComps) {
            if (pageComp.getMasterComponent() == null) {
                continue;
            }
            // Masters are visited in the order of the page's components, and the first match
            // across them wins.
            MasterComponentEntity master = masterTemplateDao.findById(pageComp.getMasterComponent(), pageComp.getTenantKey());
            for (LayoutComponentEntity comp : components(master)) {
                // compId must not be null, since equals is called on it.
                if (compId.equals(comp.getId())) {
                    return comp;
                }
            }
        }
        return null;
    }

    @Override
    public LayoutComponentEntity getMasterComponentByCompId(String compId, String tenantKey, boolean isNoTenantPage) {
        LayoutComponentEntity component = isNoTenantPage ? layoutComponentDao.getComponentWithNoTenant(compId)
                : layoutComponentDao.getComponentById(compId, tenantKey);
        if (component == null || component.getMasterComponent() == null) {
            return null;
        }
        MasterComponentEntity master = masterTemplateDao.findById(component.getMasterComponent(), component.getTenantKey());
        for (LayoutComponentEntity comp : components(master)) {
            // The root is the first component whose pid is null, empty or "-1".
            if (comp.getPid() == null || comp.getPid().isEmpty() || "-1".equals(comp.getPid())) {
                return comp;
            }
        }
        return null;
    }

    @Override
    public MasterComponentEntity getMasterComponentByCompId(Long masterId, BelongModule belongModule, String tenantKey) {
        MasterComponentEntity master = masterTemplateDao.findById(masterId, tenantKey);
        // A null module on either side skips the module check.
        if (master == null || (belongModule != null && master.getBelongModule() != null && master.getBelongModule() != belongModule)) {
            return null;
        }
        return master;
    }

    /** The components of a master (PC config), each with its config map. */
    @SuppressWarnings("unchecked")
    private List<LayoutComponentEntity> components(MasterComponentEntity master) {
        if (master == null || master.getConfigPC() == null) {
            return new ArrayList<>();
        }
        // A null parse result is treated as no components.
        List<LayoutComponentEntity> comps = JSONUtil.parseToList(master.getConfigPC(), LayoutComponentEntity.class);
        if (comps == null) {
            return new ArrayList<>();
        }
        for (LayoutComponentEntity comp : comps) {
            // configMap is built from the config string only when it is not already set, so
            // callers can read the config as a map.
            if (comp.getConfigMap() == null && comp.getConfig() != null) {
                comp.setConfigMap(JSONUtil.parse(comp.getConfig(), Map.class));
            }
        }
        return comps;
    }
}
