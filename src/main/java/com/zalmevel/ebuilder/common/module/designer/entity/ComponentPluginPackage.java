/*
 * Holds a component plugin package with its name label, pack name, referenced module and plugin
 * list; isEmpty is true when that list is null or has no entries.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;

import lombok.Data;

import java.util.List;

@Data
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
