/*
 * Declares how chart data is fetched. Most getData overloads identify the chart either by user id,
 * dataset id and main id, or by a ready dataset map. Each also takes an org scope, search text and
 * a DateType. Longer variants add isFilter and a chart2Type. The DimType variants are for external
 * data sources and take only a start date, not a date range. Paged results come back as a
 * ChartResultDto. A JSONObject of demo text and style settings is returned per component key.
 */
package com.zalmevel.ebuilder.coms.dev.base.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.coms.dev.base.dto.ChartResultDto;
import com.zalmevel.ebuilder.coms.dev.base.dto.CommonRequestDto;
import com.zalmevel.ebuilder.coms.sdk.enums.DateType;
import com.zalmevel.ebuilder.coms.sdk.enums.DimType;

import java.util.List;
import java.util.Map;

/**
 * 统计图 service
 */
public interface ChartService {

    /**
     * 获得开发者自定义数据
     * 主要用于复杂统计图组件，除了返回按照配置生成的数据意外，还可以根据需求进行添加数据
     * @param datasetId 数据集id
     * @param search 查询条件
     * @param datetype 日期类型
     */
    List<Map<String, Object>> getData(Long userId, String datasetId, String mainId, String orgType, String orgId, String search, DateType datetype, String startDate, String endDate);


    /**
     * 根据条件查询数据
     * @param commonRequestDto
     * @return 返回数据和数据集配置分页信息
     */
    ChartResultDto getDataByPage(CommonRequestDto commonRequestDto);

    /**
     * 图表2.0 判断是否需要数据过滤
     */
    List<Map<String, Object>> getData(Long userId, String datasetId, String mainId, String orgType, String orgId, String search, DateType datetype, String startDate, String endDate, String isFilter, String chart2Type);

    /**
     * 获取图表2.0数据
     */
    List<Map<String, Object>> getData(Map<String, Object> datasetDTO, String orgType, String orgId, String search, DateType datetype, String isFilter, String chart2Type);

    /**
     * Same as the ten-argument overload but without chart2Type.
     */
    List<Map<String, Object>> getData(Long userId, String datasetId, String mainId, String orgType, String orgId, String search, DateType datetype, String startDate, String endDate, String isFilter);

    /**
     * Dataset-map form without chart2Type; it takes no user id, main id or date range, since only
     * the map identifies the dataset.
     */
    List<Map<String, Object>> getData(Map<String, Object> datasetInfo, String orgType, String orgId, String search, DateType datetype, String isFilter);

    /**
     * 获得开发者自定义数据-外部数据源
     * 主要用于复杂统计图组件，除了返回按照配置生成的数据意外，还可以根据需求进行添加数据
     * @param dimType 外部数据源类型
     * @param datasetId 数据集id
     * @param search 查询条件
     * @param datetype 日期类型
     * @param startDate 开始时间
     */
    List<Map<String, Object>> getData(Long userId, String datasetId, DimType dimType, String orgType, String orgId, String search, DateType datetype, String startDate);

    /**
     * Dataset-map counterpart of the DimType overload above; it still takes startDate but has no
     * user id.
     */
    List<Map<String, Object>> getData(Map<String, Object> datasetInfo, DimType dimType, String orgType, String orgId, String search, DateType datetype, String startDate);

    /**
     * 饼图、折线图的开发者自定义文字，自定义样式、字号、颜色接口模拟
     */
    JSONObject getExternalDataDemo(String componentKey);

}
