package com.zalmevel.ebuilder.coms.sdk.core.dto.config;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.enums.ComponentType;
import lombok.Data;

/**
 * The common part of a component config; the plugins of a component type extend it (classes
 * annotated with {@code @PluginEntity}).
 */
@Data
public class BaseConfig {

    /**
     * Callers look the component up by this id.
     */
    private String id;

    private ComponentType type;

    private String name;

    /**
     * Starts as an empty Dataset, so a config built in code always has one; setDataset may still
     * put null.
     */
    private Dataset dataset = new Dataset();
}
