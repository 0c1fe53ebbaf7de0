// Stand-in for AggregationHtmlFieldVo of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.vo.aggregation;

import com.zalmevel.print.bean.domain.field.PrintFieldInfo;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/** The fields an aggregated print can show: the fixed ones and the form's own. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AggregationHtmlFieldVo {
    private List<PrintFieldInfo> fixedFieldInfoList;
    private List<PrintFieldInfo> formFieldInfoList;
}
