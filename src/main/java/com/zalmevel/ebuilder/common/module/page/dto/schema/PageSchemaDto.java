/*
 * Top-level schema of a page, grouping stylesheets, the root component list, terminal-specific
 * config, source code and a page rect. Unlike ComponentDataDto and ConfigDto, it initializes no
 * field, so every getter returns null until its setter is called.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema;

import java.io.Serializable;
import java.util.List;

public class PageSchemaDto implements Serializable{
    private List<StyleSheetDto> stylesheets;
    /**
     * Only the root components sit here; deeper nodes hang off each ComponentDataDto's own
     * children list.
     */
    private List<ComponentDataDto> components;
    private ConfigDto config;
    private SourceCodeDto sourceCode;
    private RectDto rect;

    public List<StyleSheetDto> getStylesheets() {
        return stylesheets;
    }

    public List<ComponentDataDto> getComponents() {
        return components;
    }

    public ConfigDto getConfig() {
        return config;
    }

    public SourceCodeDto getSourceCode() {
        return sourceCode;
    }

    public RectDto getRect() {
        return rect;
    }

    public void setStylesheets(final List<StyleSheetDto> stylesheets) {
        this.stylesheets = stylesheets;
    }

    public void setComponents(final List<ComponentDataDto> components) {
        this.components = components;
    }

    public void setConfig(final ConfigDto config) {
        this.config = config;
    }

    public void setSourceCode(final SourceCodeDto sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setRect(final RectDto rect) {
        this.rect = rect;
    }

}
