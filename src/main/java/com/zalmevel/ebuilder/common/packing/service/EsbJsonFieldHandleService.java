/*
 * Declares one hook that takes the exported data map of row lists and groups its JSON fields by
 * application.
 */
package com.zalmevel.ebuilder.common.packing.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public interface EsbJsonFieldHandleService {
    /**
     * 将导出的Json字段按应用划分好
     * @param dataMap
     */
    void handle(HashMap<String, List<Map>> dataMap);
}
