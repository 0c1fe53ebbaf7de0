/*
 * Parameters of a move across a list of services, from an export id to a target export id, for one
 * task, employee and ietype.
 */
package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.List;

@Data
public class MoveImdParam extends EBBaseEntity {
    private List<String> serviceNameList;

    private String targetExportId;

    private Long taskId;

    private Long employeeId;

    private String exportId;

    private String ietype;
}
