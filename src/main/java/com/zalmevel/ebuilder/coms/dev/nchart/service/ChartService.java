/*
 * Declares two ways to fetch chart data from the same ChartDataParamsDto: as a list of
 * string-keyed row maps, or wrapped in a ChartResultDto.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.service;

import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartDataParamsDto;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartResultDto;

import java.util.List;
import java.util.Map;

public interface ChartService {
    /**
     * 获取图表数据
     *
     * @param params 参数
     * @return 数据对象
     */
    List<Map<String, Object>> getChartData(ChartDataParamsDto params);

    /**
     * 获取数据
     */
    ChartResultDto getChartDataWithCount(ChartDataParamsDto params);

}
