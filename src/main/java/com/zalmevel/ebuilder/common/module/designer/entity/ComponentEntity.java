package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ComponentEntity {
    private Object type;

    private Object compPackage;

    private Object refModule;

    private Object category;

    private Object prop;

    private Object ecodeContentVersion;

    private Object formComponent;

    private Object applyStyle;

    private Object ecodeId;

    private Object ecodeVersion;

    private Object labelId;

    private Object name;

    private Object isSys;
}
