package com.zalmevel.ebuilder.form.common.entity.advancedview.kanban;

import lombok.Data;

@Data
public class EbdfOption {
    // AUTOFILLED
    private String value;

    private String tenantKey;

    private Long objId;
}
