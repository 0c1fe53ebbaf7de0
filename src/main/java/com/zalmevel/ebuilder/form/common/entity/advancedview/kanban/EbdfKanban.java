package com.zalmevel.ebuilder.form.common.entity.advancedview.kanban;

import lombok.Data;

@Data
public class EbdfKanban {
    // AUTOFILLED
    private Long nameLabelId;

    private Long id;

    private Long objId;

    private String name;

    private Integer thirdPartyFlag;
}
