// Stand-in for the platform's batch-export server (Excel export jobs): a merged cell range of a sheet.
package com.zalmevel.common.batch.entity;

import lombok.Data;

import java.io.Serializable;

@Data
public class MergeSheet implements Serializable {

    private int firstRow;
    private int lastRow;
    private int firstCol;
    private int lastCol;
}
