// Stand-in for AggregationHtmlFieldDto of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.dto.aggregation;

import lombok.Data;

@Data
public class AggregationHtmlFieldDto {
    private Long targetId;
}
