// Stand-in for AggregationHtmlBatchDto of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.dto.aggregation;

import lombok.Data;
import com.zalmevel.print.bean.domain.batch.BatchPrintContentField;
import java.util.List;

@Data
public class AggregationHtmlBatchDto {
    private Long targetId;
    private List<BatchPrintContentField> fieldList;
}
