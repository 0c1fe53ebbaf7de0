package com.zalmevel.ebuilder.common.installer.service;

import java.util.List;
import java.util.Map;

/**
 * esb集成json数据处理服务
 *
 */
@Deprecated
public interface EsbJsonDataHandleService {

    /**
     * 处理esb集成json数据
     *
     * @param dataMap 数据
     * @param keyMap  键映射
     * @param idMap   id映射
     */
    void handle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> keyMap, Map<Long, Long> idMap);
}
