package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ComponentEntity {
    private String type;

    private String compPackage;

    private String refModule;

    private Long category;

    private String prop;

    private String ecodeContentVersion;

    private Object formComponent;

    private Object applyStyle;

    private Long ecodeId;

    private Integer ecodeVersion;

    private Long labelId;

    private String name;

    private Boolean isSys;
}
