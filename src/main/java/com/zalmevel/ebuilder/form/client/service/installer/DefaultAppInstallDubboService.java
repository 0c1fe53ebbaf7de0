/*
 * Fallback implementation of the app-to-page lookup that ignores the id and returns a new empty
 * list of pages.
 */
package com.zalmevel.ebuilder.form.client.service.installer;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认实现
 *
 */
public class DefaultAppInstallDubboService implements AppInstallDubboService{
    @Override
    public List<Long> getPageIdByAppId(Long appId) {
        return new ArrayList<>();
    }
}
