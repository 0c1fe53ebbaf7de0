// Stand-in for the platform's batch-export server (Excel export jobs): one sheet (header, rows, merged cells, style).
package com.zalmevel.common.batch.entity;

import lombok.Data;
import java.util.List;
import java.util.Map;
import java.io.Serializable;

@Data
public class ExcelSheet implements Serializable {

    private String name;
    private List<Map> header;
    private List<Map<String, Object>> data;
    private List<MergeSheet> mergeSheets;
    private BatchExcelStyle batchExcelStyle;
}
