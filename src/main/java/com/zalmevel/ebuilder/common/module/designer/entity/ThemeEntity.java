package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ThemeEntity {
    private String refStyles;

    private Object styleConfigMap;

    private Long versionId;

    private String cssPc;

    private Long id;
}
