package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.ebuilder.common.module.designer.enums.PluginResourceScope;

import lombok.Data;

@Data
public class ComponentPlugin {
    private String pluginName;

    private String resourcePackage;

    private String resourceType;

    private PluginResourceScope resourceScope;

    private Boolean enabled;

    private Integer pluginOrder;
}
