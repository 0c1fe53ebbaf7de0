package com.zalmevel.ebuilder.form.common.entity.obj;

import lombok.Data;

@Data
public class TableNameCheckResult {
    // AUTOFILLED
    private Boolean status;

    private String message;
}
