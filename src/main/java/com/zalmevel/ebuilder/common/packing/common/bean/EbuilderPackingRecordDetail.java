/*
 * Per-table result of a packing task: row count, message and result, plus the task, export, app
 * and service it belongs to.
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class EbuilderPackingRecordDetail {
    private Integer totalCount;

    private String message;

    private String tableName;
    private String appId;

    private String exportId;

    private Long taskId;

    private String serviceName;
    private String result;

    private Long id;
}
