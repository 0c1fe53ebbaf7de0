/*
 * Declares the button operations for dataset-backed lists and tables. Callers pass either a
 * dataset-info map or plain ids. Top, preview and open button lists come back as lists of maps.
 * Per-row and row-end drop buttons come back as WeaTableAsyncPermission objects. Export data comes
 * back as a JSONObject.
 */
package com.zalmevel.ebuilder.coms.dev.base.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.WeaTableAsyncPermission;

import java.util.List;
import java.util.Map;

public interface ButtonService {
    List<Map<String, Object>> getButtonList(Map<String, Object> datasetInfo);

    List<Map<String, Object>> getButtonList(String pageId, Map<String, Object> params);

    List<Map<String, Object>> previewButtonList(Map<String, Object> datasetInfo);

    /**
     * Takes a numeric dataset id plus a main id, while the overload below takes the whole
     * dataset-info map instead.
     */
    List<Map<String, Object>> openButtonList(Long datasetId, String mainId);

    List<Map<String, Object>> openButtonList(Map<String, Object> datasetInfo);

    WeaTableAsyncPermission getLineEndDropButton(String dropButtonCode, Long datasetId, String queryHql, String tableKey, String mainId);

    /**
     * Takes the database name and the dataset's field list, unlike the row-end variant above,
     * which takes a query string and a main id.
     */
    WeaTableAsyncPermission getLineButton(String buttonCode, Long datasetId, String db, List<String> dsFields, String tableKey);

    List<Map<String, Object>> addLienEndButton(List<Map<String, Object>> lineEndButton, Map<String, Object> datasetInfo);

    /**
     * Differs from the overload above only by the extra configKey argument.
     */
    List<Map<String, Object>> addLienEndButton(List<Map<String, Object>> lineEndButton, Map<String, Object> datasetInfo, String configKey);

    /**
     * isTop tells whether the condition is built for a top button or for a row-level button.
     */
    String getButtonCondition(Map<String, Object> buttonInfo, String humpKey, boolean isTop);

    JSONObject getExportDatas(Long datasetId, String sql, String tableKey, String fieldKeys, String tableName, String dbType);

    List<Map<String, Object>> getSearchButtonAsDisplayField(Map<String, Object> datasetInfo);

    List<Map<String, Object>> setButtonAsFields(List<Map<String, Object>> buttonDatas, Map<String, Object> datasetInfo, Map<String, Object> option);


    /**
     * Receives the table rows together with the dataset info and returns a list of maps.
     */
    List<Map<String, Object>> countLikeAndDisLike(List<Map<String, Object>> tableList, Map<String, Object> datasetInfo);

    List<Map<String, Object>> lineButtonList(Long datasetId, String tableKey);
}
