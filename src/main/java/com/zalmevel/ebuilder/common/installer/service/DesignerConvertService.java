/*
 * Declares conversions of designer data: an app's icon through a file id map, and designer, form
 * and report configuration maps.
 */
package com.zalmevel.ebuilder.common.installer.service;

import java.util.Map;

public interface DesignerConvertService {
    void convertAppIcon(Map<String,Object> app, Map<Object, Object> fileIdMap);

    void convertConfig(Map<String, Map<Object, Object>> designerMap, Map<String, Map<Object, Object>> formMap, Map<String, Map<Object, Object>> reportMap, String eteamsId, String tenantKey,Map imgIdMap);
}
