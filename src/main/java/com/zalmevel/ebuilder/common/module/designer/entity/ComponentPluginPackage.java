package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ComponentPluginPackage {
    private Object nameLabelId;

    private String packName;

    private Object refModule;

    private Boolean empty;

    private ArrayList<Object> plugins;
}
