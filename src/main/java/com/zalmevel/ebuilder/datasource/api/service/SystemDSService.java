package com.zalmevel.ebuilder.datasource.api.service;

import java.util.List;
import java.util.Map;

/**
 * 获取数据源数据
 *
 */
public interface SystemDSService {

    /**
     * 目标数据集处理
     */
    List<Map<String, Object>> handleResult(List<Map<String, Object>> mainList, String columnIndex, String id);
}
