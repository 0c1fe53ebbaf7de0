// Stand-in for the platform's batch-export server (Excel export jobs): upload settings of an export file.
package com.zalmevel.common.batch.entity;

import lombok.Data;

import java.io.Serializable;

@Data
public class UploadSet implements Serializable {
    private String customData;
}
