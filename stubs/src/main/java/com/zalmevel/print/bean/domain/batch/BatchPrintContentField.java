// Stand-in for BatchPrintContentField of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.domain.batch;

import lombok.Data;

@Data
public class BatchPrintContentField {
    private Long dataId;
}
