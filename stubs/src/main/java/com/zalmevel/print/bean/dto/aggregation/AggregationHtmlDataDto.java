// Stand-in for AggregationHtmlDataDto of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.dto.aggregation;

import lombok.Data;
import com.zalmevel.print.bean.domain.field.PrintFieldInfo;
import java.util.List;

@Data
public class AggregationHtmlDataDto {
    private AggregationHtmlBatchDto batchPrintData;
    private List<PrintFieldInfo> fixedFieldInfoList;
    private List<PrintFieldInfo> formFieldInfoList;
}
