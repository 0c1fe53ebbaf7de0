package com.zalmevel.ebuilder.form.sdk.dao.button.po;

import lombok.Data;

@Data
public class ButtonTpaConfigPO {
    // AUTOFILLED
    private Long objId;

    private Integer deleteType;

    private String tenantKey;

    private Integer opened;
}
