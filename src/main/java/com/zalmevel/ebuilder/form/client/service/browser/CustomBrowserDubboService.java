/*
 * Contract for building the custom browser entities of one objId within a given tenant.
 */
package com.zalmevel.ebuilder.form.client.service.browser;

import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;

import java.util.List;

public interface CustomBrowserDubboService {

    List<CustomBrowserEntity> packageEBCustomBrowserForObjId(Long objId, String tenantKey);

}
