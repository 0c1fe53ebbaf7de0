package com.zalmevel.ebuilder.common.installer.common.rollback;

import lombok.Data;

import java.util.*;

@Data
public class InstallerRollBackContext {
    private Long rollbackInfoId;

    private Object employeeId;

    private Object tenantKey;

    private Long taskId;

    private postProces[...]ing() newExportId;

    private String serviceName;

    private Object publishkitGroupKey;

    private Boolean customDml;

    private Integer batchSize;

    private List<ExportConfig> exportConfigList;

    private Object asyncFileId;
}
