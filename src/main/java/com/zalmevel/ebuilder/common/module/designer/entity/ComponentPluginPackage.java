package com.zalmevel.ebuilder.common.module.designer.entity;

import java.util.ArrayList;

import lombok.Data;

import java.util.List;

@Data
public class ComponentPluginPackage {
    private Long nameLabelId;

    private String packName;

    private String refModule;


    private List<ComponentPlugin> plugins;

    /** A package without plugins. */
    public boolean isEmpty() {
        return plugins == null || plugins.isEmpty();
    }
    private Boolean empty;
}
