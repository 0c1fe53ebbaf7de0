package com.zalmevel.ebuilder.form.upgrade.util;

import lombok.Data;

@Data
public class TenantKeyEntity {
    // AUTOFILLED
    private String tenantKey;

    private Long total;
}
