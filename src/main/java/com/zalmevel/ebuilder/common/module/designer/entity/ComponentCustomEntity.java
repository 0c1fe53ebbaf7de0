package com.zalmevel.ebuilder.common.module.designer.entity;

import java.util.Map;

import lombok.Data;

@Data
public class ComponentCustomEntity {
    private Object componentId;

    private Object visibleScope;

    private Map<? extends String,? extends Object> configMap;
}
