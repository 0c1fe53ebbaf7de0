package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ThemeEntity {
    private String refStyles;

    private Object styleConfigMap;

    private Object versionId;

    private String cssPc;

    private Object id;
}
