package com.zalmevel.ebuilder.form.common.entity.distribute;

import lombok.Data;

@Data
public class DistributeSource {
    // AUTOFILLED
    private Long sourceTitleLabelId;

    private String isDefault;

    private Long id;

    private String sourceTitle;

    private Integer thirdPartyFlag;
}
