package com.zalmevel.ebuilder.common.module.designer.entity;

import java.util.ArrayList;

import lombok.Data;

@Data
public class ComponentPluginPackage {
    private Object nameLabelId;

    private String packName;

    private String refModule;

    private Boolean empty;

    private ArrayList<Object> plugins;
}
