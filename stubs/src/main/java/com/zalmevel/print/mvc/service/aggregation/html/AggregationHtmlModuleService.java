// Stand-in for AggregationHtmlModuleService of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.service.aggregation.html;

public interface AggregationHtmlModuleService {
}
