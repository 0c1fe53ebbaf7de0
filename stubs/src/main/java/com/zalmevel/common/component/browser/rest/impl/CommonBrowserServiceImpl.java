/*
 * Stand-in for the platform UI component library (table, browser, search, permission): CommonBrowserServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.rest.impl;

import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.common.hrm.entity.BrowserDataDto;
import com.zalmevel.common.hrm.util.HrmBrowserDataFormat;
import com.zalmevel.teams.security.context.TenantContext;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Resolves the values of the HRM browsers (module hrm: resource, department, subcompany, channel, position) over
 * the directory tables; browsers of other modules resolve to no entries.
 */
@Service
public class CommonBrowserServiceImpl implements CommonBrowserService {

    private static HrmBrowserTypeEnums hrmType(String type) {
        for (HrmBrowserTypeEnums e : HrmBrowserTypeEnums.values()) {
            if (e.getType().equalsIgnoreCase(type)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public Map<String, List<BrowserEntity>> queryBrowserByParam(List<BrowserParam> params) {
        Map<String, List<BrowserEntity>> result = new HashMap<>();
        if (params == null) {
            return result;
        }
        for (BrowserParam param : params) {
            List<BrowserEntity> entities = result.computeIfAbsent(param.getBrowserType(), k -> new ArrayList<>());
            HrmBrowserTypeEnums type = hrmType(param.getBrowserType());
            if (type == null || !"hrm".equalsIgnoreCase(param.getModule())) {
                continue;
            }
            List<Long> ids = new ArrayList<>();
            if (param.getIds() != null) {
                ids.addAll(param.getIds());
            }
            if (param.getDataIds() != null) {
                param.getDataIds().stream().filter(s -> s != null && s.trim().matches("-?\\d+"))
                        .map(s -> Long.valueOf(s.trim())).forEach(ids::add);
            }
            String tenantKey = param.getUser() != null ? param.getUser().getTenantKey() : TenantContext.getCurrentTenantKey();
            for (BrowserDataDto dto : HrmBrowserDataFormat.format(type, ids.stream().distinct().collect(Collectors.toList()), tenantKey)) {
                BrowserEntity entity = new BrowserEntity();
                entity.setId(dto.getId());
                entity.setDataId(dto.getId());
                entity.setContent(dto.getName());
                entity.set_entityType(type.getType());
                entities.add(entity);
            }
        }
        return result;
    }
}
