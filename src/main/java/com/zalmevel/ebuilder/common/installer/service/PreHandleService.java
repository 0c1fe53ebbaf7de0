package com.zalmevel.ebuilder.common.installer.service;

import java.util.List;
import java.util.Map;

/**
 * 导入前处理服务
 *
 */
@Deprecated
public interface PreHandleService {

    /**
     * 导入前处理服务
     *
     * @param dataMap 数据
     * @param keyMap  键值对
     * @param serviceName 服务名称
     * @param action 操作
     *
     */
    void preHandle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> keyMap, String serviceName, String action);
}
