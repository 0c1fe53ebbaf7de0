package com.zalmevel.ebuilder.coms.dev.base.service;

import java.util.List;
import java.util.Map;

/**
 * Contract for turning request path parameters into default values for the given fields, using the
 * supplied config.
 */
public interface PathParameterAnalysisService {
    /**
     * 默认标准请求属性值分析
     * @param param
     * @param fields
     * @param config
     * @return
     */
    public Object defaulteValueAnalysis(Map<String, Object> param,List<Map<String, Object>> fields,Map<String, Object> config);
}
