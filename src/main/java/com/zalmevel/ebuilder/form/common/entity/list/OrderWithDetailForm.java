package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;

@Data
public class OrderWithDetailForm {
    private String subFormId;

    private String fieldName;
}
