package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;

@Data
public class CheckMoveIdMappingParam {
    // AUTOFILLED
    private String serviceName;

    private String ietype;

    private String exportId;

    private String targetExportId;

    private String targetImportId;

    private String tableName;
}
