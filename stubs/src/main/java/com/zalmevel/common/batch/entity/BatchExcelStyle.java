// Stand-in for the platform's batch-export server (Excel export jobs): the style of a sheet.
package com.zalmevel.common.batch.entity;

import lombok.Data;

import java.io.Serializable;

@Data
public class BatchExcelStyle implements Serializable {

    private BatchExcelCellStyle headerStyle;
    private BatchExcelCellStyle titleStyle;
    private BatchExcelCellStyle dataAStyle;
    private BatchExcelCellStyle dataBStyle;
}
