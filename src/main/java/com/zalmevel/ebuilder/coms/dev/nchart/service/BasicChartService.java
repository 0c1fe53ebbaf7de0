/*
 * Declares three chart-data operations: one returns a ChartResultDto for the parameters, one
 * returns string-keyed row maps, and one returns a JSONObject for a category string.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartDataParamsDto;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartResultDto;

import java.util.List;
import java.util.Map;

public interface BasicChartService {

    ChartResultDto getDataWithCount(ChartDataParamsDto params);

    List<Map<String, Object>> getData(ChartDataParamsDto params);

    JSONObject getExternalDataDemo(String category);
}
