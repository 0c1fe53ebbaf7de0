package com.zalmevel.ebuilder.common.module.designer.entity;

import java.util.ArrayList;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class ComponentPluginPackage extends BaseEntity {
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
