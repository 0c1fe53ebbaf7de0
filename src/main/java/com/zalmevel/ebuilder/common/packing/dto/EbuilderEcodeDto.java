/*
 * Ecode transfer data: app binding, id or ids, file id and name, plus the task, export, tenant and
 * employee it belongs to.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import lombok.Data;

@Data
public class EbuilderEcodeDto {
    private AppBindDto appBindDto;

    private Object id;

    private String ids;

    private String fileid;

    private String name;
    private String taskId;

    private String exportId;
    private String tenantKey;

    private String employeeId;
}
