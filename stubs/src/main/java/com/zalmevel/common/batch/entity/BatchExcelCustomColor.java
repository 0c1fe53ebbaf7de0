// Stand-in for the platform's batch-export server (Excel export jobs): an RGB colour.
package com.zalmevel.common.batch.entity;

import lombok.Data;

import java.io.Serializable;

@Data
public class BatchExcelCustomColor implements Serializable {

    private int red;
    private int green;
    private int blue;
}
