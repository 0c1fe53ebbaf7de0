package com.zalmevel.ebuilder.form.common.entity.permission;

import lombok.Data;

@Data
public class DetailPermission {
    // AUTOFILLED
    private String type;

    private String permissions;
}
