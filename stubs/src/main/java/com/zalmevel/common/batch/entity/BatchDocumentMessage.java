// Stand-in for the platform's batch-export server (Excel export jobs): one export job sent to the batch server.
package com.zalmevel.common.batch.entity;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class BatchDocumentMessage implements Serializable {

    private Long batchTaskId;
    private String bizId;
    private boolean chunk;
    private Integer index;
    private Integer total;
    private Long dataNum;
    private String dataType;
    private String eteamsId;
    private String function;
    private String module;
    private String handlerName;
    private String serviceName;
    private String tenantKey;
    private Long userId;
    private String opreator;
    private BatchFile batchFile;
    private UploadSet uploadSet;
    private String fileId;
    private Map<String, Object> customParams;
}
