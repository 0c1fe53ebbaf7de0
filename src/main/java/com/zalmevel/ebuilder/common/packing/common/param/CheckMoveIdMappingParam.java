/*
 * Parameters for checking moved id mappings of one table between a source export and a target
 * export or import, within a service and ietype.
 */
package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class CheckMoveIdMappingParam extends EBBaseEntity {
    private String serviceName;

    private String ietype;

    private String exportId;

    private String targetExportId;

    private String targetImportId;

    private String tableName;
}
