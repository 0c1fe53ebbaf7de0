/*
 * Forwards both cross-report data requests to ChartService and fills every extra chart parameter
 * with null, so all computation, and any defaults for those parameters, happen in ChartService.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.zalmevel.ebuilder.coms.dev.base.service.ChartService;
import com.zalmevel.ebuilder.coms.dev.base.service.CrossReportService;
import com.zalmevel.ebuilder.coms.sdk.enums.DateType;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;

/** The cross report (complex statistics chart): the rows the chart service computes from the component's config. */
@Service
public class CrossReportServiceImpl implements CrossReportService {

    private final ChartService chartService;

    public CrossReportServiceImpl(ChartService chartService) {
        this.chartService = chartService;
    }

    @Override
    public List<Map<String, Object>> getData(Long userId, String mainId, String search, String fromPage) {
        // The seven trailing nulls leave the remaining chart options unset.
        return chartService.getData(userId, mainId, search, fromPage, null, null, null, null, null, null, null);
    }

    @Override
    public List<Map<String, Object>> getData(Map<String, Object> datasetDTO, String mainId, String search) {
        // The casts select the ChartService overload whose trailing parameters are String,
        // DateType, String and String; bare nulls could match more than one overload.
        return chartService.getData(datasetDTO, mainId, search, (String) null, (DateType) null, (String) null, (String) null);
    }
}
