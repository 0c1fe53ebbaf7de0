package com.zalmevel.ebuilder.coms.dev.base.service;

import java.util.List;
import java.util.Map;

/**
 * 交叉汇总组件(CrossReport)Service
 */
public interface CrossReportService {
    /**
     * 获得开发者自定义数据
     * 主要用于复杂统计图组件，除了返回按照配置生成的数据意外，还可以根据需求进行添加数据
     * @param userId 数据集id
     * @param mainId 主页面id
     * @param search 查询条件
     */
    List<Map<String, Object>> getData(Long userId, String mainId, String search, String fromPage);

    /**
     * 图表2.0 判断是否需要数据过滤
     */
    List<Map<String, Object>> getData(Map<String, Object> datasetDTO, String mainId, String search);
}
