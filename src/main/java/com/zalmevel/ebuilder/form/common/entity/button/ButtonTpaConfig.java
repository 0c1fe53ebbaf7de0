package com.zalmevel.ebuilder.form.common.entity.button;

import lombok.Data;

@Data
public class ButtonTpaConfig {
    // AUTOFILLED
    private Long belongId;

    private String opened;

    private Integer deleteType;
}
