package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;

@Data
public class EbuilderMarkDefEntity {
    // AUTOFILLED
    private Long workflowid;
}
