/*
 * Declares how digital panel data is fetched, mostly as one key-to-value map. Dataset-identified
 * overloads take a user id and dataset id; map-identified ones take a dataset DTO map. Either form
 * can be narrowed further by a condition id, a condition type, or a ConditionTreeDto. Unlike
 * ChartService, forChart and datetype are plain Strings here. Gauge variants return a list of maps
 * instead of a single map.
 */
package com.zalmevel.ebuilder.coms.dev.base.service;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.List;
import java.util.Map;

/**
 * 数字面板组件(DigitalPanel)Service
 */
public interface DigitalPanelService {
    /**
     * 获得开发者自定义数据
     * 主要用于复杂统计图组件，除了返回按照配置生成的数据意外，还可以根据需求进行添加数据
     * @param userId 用户id
     * @param datasetId 数据集id
     * @param mainId 主页面id
     * @param forChart 是否为chart
     * @param search 查询条件
     * @param datetype 日期类型
     */
    Map<String, Object> getData(Long userId, String datasetId, String mainId, String forChart, String search, String datetype);

    /**
     * Adds a condition id to the six-argument form.
     */
    Map<String, Object> getData(Long userId, String datasetId, String mainId, String forChart, String search, String datetype, String conditionId);

    /**
     * Adds a conditionType alongside the condition id.
     */
    Map<String, Object> getData(Long userId, String datasetId, String mainId, String forChart, String search, String datetype, String conditionId, String conditionType);

    /**
     * Uses a structured ConditionTreeDto in place of the condition id strings.
     */
    Map<String, Object> getData(Long userId, String datasetId, String mainId, String forChart, String search, String datetype, ConditionTreeDto conditionTreeDto);

    /**
     * 图表2.0 判断是否需要数据过滤
     */
    Map<String, Object> getData(Map<String, Object> datasetDTO, String mainId, String forChart, String search, String datetype);

    /**
     * Dataset-map form narrowed by a condition id string.
     */
    Map<String, Object> getData(Map<String, Object> datasetDTO, String mainId, String forChart, String search, String datetype, String conditionId);

    /**
     * Dataset-map form narrowed by a ConditionTreeDto.
     */
    Map<String, Object> getData(Map<String, Object> datasetDTO, String mainId, String forChart, String search, String datetype, ConditionTreeDto conditionTreeDto);

    /**
     * 图表2.0 判断是否需要数据过滤
     */
    Map<String, Object> getData(Map<String, Object> datasetDTO, String mainId, String forChart, String search, String datetype, ConditionTreeDto conditionTreeDto, String isFilter);

    /**
     * Gauge data comes back as a list of maps rather than the single map the getData overloads
     * return.
     */
    List<Map<String, Object>> getData4Gauge(Map<String, Object> datasetDTO, String mainId, String forChart, String search, String datetype);

    /**
     * Same as the gauge overload above, narrowed by a ConditionTreeDto.
     */
    List<Map<String, Object>> getData4Gauge(Map<String, Object> datasetDTO, String mainId, String forChart, String search, String datetype, ConditionTreeDto conditionTreeDto);

}
