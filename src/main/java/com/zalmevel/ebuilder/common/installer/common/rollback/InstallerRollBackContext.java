package com.zalmevel.ebuilder.common.installer.common.rollback;

import com.zalmevel.common.ei.config.ExportConfig;

import lombok.Data;

import java.util.*;

@Data
public class InstallerRollBackContext {
    private Long rollbackInfoId;

    private Long employeeId;

    private String tenantKey;

    private Long taskId;

    private String newExportId;

    private String serviceName;

    private String publishkitGroupKey;

    private Boolean customDml;

    private Integer batchSize;

    private List<ExportConfig> exportConfigList;

    private Long asyncFileId;
}
