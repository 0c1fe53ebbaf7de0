package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ComponentEntity {
    private Object type;

    private String compPackage;

    private String refModule;

    private Long category;

    private String prop;

    private String ecodeContentVersion;

    private Object formComponent;

    private Object applyStyle;

    private Long ecodeId;

    private Integer ecodeVersion;

    private Object labelId;

    private String name;

    private Object isSys;
}
