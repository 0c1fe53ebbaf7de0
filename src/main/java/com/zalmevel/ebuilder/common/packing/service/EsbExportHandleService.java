/*
 * Declares one hook that takes the exported data map of row lists and converts its JSON fields
 * into module formats.
 */
package com.zalmevel.ebuilder.common.packing.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public interface EsbExportHandleService {
    /**
     * 将导出的Json字段自动解析为模块所需要的格式
     * @param dataMap
     */
    void handle(HashMap<String, List<Map>> dataMap);
}
