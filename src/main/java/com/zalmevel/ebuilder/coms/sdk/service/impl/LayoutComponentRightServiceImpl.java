/*
 * Grants reading when the component exists for the current tenant or as a tenant-less component.
 * No user-level rule is checked.
 */
package com.zalmevel.ebuilder.coms.sdk.service.impl;

import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.coms.sdk.service.LayoutComponentRightService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** A component may be read by the users of the tenant it belongs to. */
@Service
public class LayoutComponentRightServiceImpl implements LayoutComponentRightService {

    @Autowired
    private LayoutComponentDao layoutComponentDao;

    @Override
    public boolean checkComponentPermission(String compId) {
        if (compId == null || compId.isEmpty()) {
            return false;
        }
        // Through || the tenant-less query runs only when the tenant query finds nothing. A null
        // or empty id is refused before any query.
        return layoutComponentDao.getComponentById(compId, TenantContext.getCurrentTenantKey()) != null
                || layoutComponentDao.getComponentWithNoTenant(compId) != null;
    }
}
