/*
 * Contract for adjusting imported rows before install. Each method receives rows grouped under
 * string keys, the idMap of old-to-new id maps, the tenant and the import type; preHandle also
 * takes the new app id and an hrmId.
 */
package com.zalmevel.ebuilder.form.installer;

import java.util.List;
import java.util.Map;

public interface EbCommonPreHandleService {

    /*导入前处理数据*/
    public void preInstallHandle(Map<String, List<Map<String, Object>>> dataMap,
                                 Map<String, Map<Object, Object>> idMap, String tenantKey, String importType);

    /*导入前处理数据*/
    public void preHandle(Map<String, List<Map<String, Object>>> dataMap,
                          Map<String, Map<Object, Object>> idMap, String tenantKey, String importType, Long newAppId, Long hrmId);

    public void preHandle(Map<String, List<Map<String, Object>>> dataMap,
                          Map<String, Map<Object, Object>> idMap, String tenantKey, String importType, Long newAppId, Long hrmId, Boolean isUpdate);

}
