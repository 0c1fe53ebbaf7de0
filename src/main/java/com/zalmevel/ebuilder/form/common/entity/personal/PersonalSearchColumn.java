package com.zalmevel.ebuilder.form.common.entity.personal;

import lombok.Data;

/**
 * The search columns a user set up for a list (JSON).
 */
@Data
public class PersonalSearchColumn {

    /**
     * Not an EBBaseEntity. It declares its own id and tenantKey.
     */
    private Long id;

    private Long pageId;

    private Long employeeId;

    private String searchColumn;

    private String tenantKey;
}
