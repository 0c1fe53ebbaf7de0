/*
 * Fallback implementation of CustomBrowserDubboService that builds nothing.
 */
package com.zalmevel.ebuilder.form.client.service.browser;

import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;

import java.util.List;

/**
 * @Description: 默认不做处理,各客户自行实现
 */
public class DefaultCustomBrowserDubboService implements CustomBrowserDubboService {
    @Override
    public List<CustomBrowserEntity> packageEBCustomBrowserForObjId(Long objId, String tenantKey) {
        // Returns null, not an empty list, so callers must null-check the result.
        return null;
    }
}
