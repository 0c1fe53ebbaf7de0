// Stand-in for AggregationHtmlFieldVo of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.vo.aggregation;

import lombok.Data;

@Data
public class AggregationHtmlFieldVo {
}
