// Stand-in for AggregationHtmlModuleService of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.service.aggregation.html;

import com.zalmevel.print.bean.dto.aggregation.AggregationHtmlDataDto;
import com.zalmevel.print.bean.dto.aggregation.AggregationHtmlFieldDto;
import com.zalmevel.print.bean.vo.aggregation.AggregationHtmlDataVo;
import com.zalmevel.print.bean.vo.aggregation.AggregationHtmlFieldVo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Implemented by the e-builder module; the defaults answer nothing until the module overrides them.
 */
public interface AggregationHtmlModuleService {
    default AggregationHtmlFieldVo findAggregationHtmlField(AggregationHtmlFieldDto dto, SimpleEmployee employee) {
        return null;
    }
    default AggregationHtmlDataVo findPrintData(AggregationHtmlDataDto dto, SimpleEmployee employee) {
        return null;
    }
    default String getModule() {
        return null;
    }
}
