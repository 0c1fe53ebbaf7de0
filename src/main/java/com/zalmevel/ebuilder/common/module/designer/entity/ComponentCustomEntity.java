package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ComponentCustomEntity {
    private Object componentId;

    private Object visibleScope;

    private Object configMap;
}
