package com.zalmevel.ebuilder.form.common.entity.permission;

import lombok.Data;

@Data
public class MatrixValueRelation {
    // AUTOFILLED
    private String type;

    private Long valueId;
}
