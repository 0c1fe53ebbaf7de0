/*
 * Declares how full-text search pulls form data: paged collection by last id or date range,
 * collection by ids, per-document rights, and sync status and data.
 */
package com.zalmevel.ebuilder.form.client.service.esearch;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface RemoteEBFormESearchDataRest {

    /**
     * Trailing varargs carry extra arguments whose meaning the implementation decides; the next
     * three methods take them the same way.
     */
    List<Map<String, Object>> collectAllByLastId(String tenantKey, Integer pageNum, Integer pageSize, Object... obj);

    List<Map<String, Object>> collectByDate(String tenantKey, Date startTime, Date endTime, Integer pageNum, Integer pageSize, Object... obj);

    List<Map<String, Object>> collectByIds(String tenantKey, Collection<String> dataIds, Object... obj);

    Map<String, Map<String, List<String>>> buildRight(String tenantKey, Long userId, Collection<String> docids, Object... obj);

    List<Map<String, Object>> initFullSearchObj(String tenantKey);

    List<Map<String, Object>> getFullSearchStatusByAppId(String tenantKey, String appId);

    List<Map<String, Object>> getFullSearchStatusByObjId(String tenantKey, String objId);

    Integer getSynsDataTotal(String moduleKey, String tenantKey, String objId, String startTime, String endTime, String fieldName, String sqlWhere);

    /**
     * Takes the filter of getSynsDataTotal plus dsIdx and maxId, and answers a single map rather
     * than a list.
     */
    Map<String, Object> getSynsData(String moduleKey, String tenantKey, String objId, String startTime, String endTime, String fieldName, Integer dsIdx, Long maxId, String sqlWhere);
}
