package com.zalmevel.ebuilder.form.common.entity.permission;

import lombok.Data;

@Data
public class FilePermissionType {
    // AUTOFILLED
    private String value;
}
