/*
 * Lombok @Data holder for one table's import outcome: total, success and fail counts, result and
 * message, and two lists of update records, tagged by app, task, service and tenant.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

import java.util.*;

@Data
public class EbuilderInstallerRecordDetail {
    private String tableName;

    private Long appId;

    private Long taskId;

    private String serviceName;

    private Integer totalCount;

    private String message;

    private Integer successCount;

    private Integer failCount;

    private String result;

    private String tenantKey;

    private List<EbuilderInstallerUpdateRecord> sqlRecord;

    private List<EbuilderInstallerUpdateRecordDt> sqlRecordDt;
    private Long id;

    private String ietype;
    private String exportId;
    private Long creator;
}
