/*
 * Declares reading and saving a list's configuration by list id for an employee. Each save either
 * covers a whole configuration or the base information, or targets one value chosen by key, or
 * handles the field definitions. Field reads and saves are grouped per TerminalType, matching the
 * tableFields shape in SaveNListValueRequest.
 */
package com.zalmevel.ebuilder.form.view.eblist.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.view.eblist.request.SaveNListValueRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbNListConfigService {

    Map<String, Object> getNListConfig(Long configId, String objectName, SimpleEmployee employee);

    Map<String, Object> saveNListConfig(Long listId, String modelCode, Map<String,Object> params, JSONObject value, SimpleEmployee employee);

    Map<String, Object> getNListBaseInfo(Long listId, SimpleEmployee employee);

    Map<String, Object> saveNListBaseInfo(SaveNListValueRequest saveNListValueRequest, SimpleEmployee employee);

    Object getNListValueByKey(Long listId, String key, SimpleEmployee employee);

    /**
     * The key comes alongside a SaveNListValueRequest. That request's getValueByKey resolves only
     * "order", "searchConditions" and "filter" to its fields.
     */
    Object saveNListCommonValueByKey(SaveNListValueRequest saveNListValueRequest, String key, SimpleEmployee employee);

    Map<String, Object> saveNListFieldById(SaveNListValueRequest saveNListValueRequest, SimpleEmployee employee);

    Map<TerminalType, List<Map<String, Object>>> saveNListFields(SaveNListValueRequest saveNListValueRequest, SimpleEmployee employee);

    Map<TerminalType, Object> getNListFields(Long listId, SimpleEmployee employee);
}
