// Stand-in for AggregationHtmlDataVo of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.vo.aggregation;

import lombok.Data;
import com.zalmevel.print.bean.domain.PrintBaseEntity;

@Data
public class AggregationHtmlDataVo {
    private PrintBaseEntity dataInfo;
}
