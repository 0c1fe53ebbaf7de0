/*
 * Declares tenant-scoped lookups of custom browser entries, either by object id or by a list of
 * table ids, the latter also as nested maps keyed by string.
 */
package com.zalmevel.ebuilder.form.service;

import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;

import java.util.List;
import java.util.Map;

public interface CustomBrowserService {
    /**
     * 自定义浏览按钮信息
     */
    List<CustomBrowserEntity> packageEBCustomBrowserForObjId(Long objId,String tenantKey);

    List<CustomBrowserEntity> getEBCustomBrowserInfo(List<String> tableIdList, String tenantKey);


    Map<String, Map<String,Object>> getBrowserInfoById(List<String> tableIdList, String tenantKey);
}
