/*
 * Describes one node of a page's component tree: ids, a type, an optional plugin package id,
 * free-form props and style maps, a container style, a rect and nested child nodes of the same
 * type. Nesting is held in children, while parent is only an id string, and nothing here keeps the
 * two consistent. props and rect start non-null, while style, containerStyle, children and
 * createType start null.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema;

import com.zalmevel.ebuilder.common.module.page.dto.schema.style.StyleDto;
import com.zalmevel.ebuilder.common.module.page.enums.CreateType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentDataDto implements Serializable {
    private String id;
    private String parent;
    private String type;
    private Long refPluginPkgId;
    /**
     * LinkedHashMap keeps keys in insertion order, so props serialize in the order they were
     * added; setProps may replace it with null or any other map.
     */
    private Map<String, Object> props = new LinkedHashMap<>();
    private Map<String, Object> style;
    private StyleDto containerStyle;
    /**
     * A fresh RectDto is created by default, so getRect() is non-null unless setRect(null) is
     * called.
     */
    private RectDto rect = new RectDto();

    /**
     * This stays null until set, so a leaf may have null rather than an empty list.
     */
    private List<ComponentDataDto> children;
    private CreateType createType;

    public String getId() {
        return id;
    }

    public String getParent() {
        return parent;
    }

    public String getType() {
        return type;
    }

    public Long getRefPluginPkgId() {
        return refPluginPkgId;
    }

    /**
     * This returns the live map, so a caller's changes land in this object.
     */
    public Map<String, Object> getProps() {
        return props;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    public StyleDto getContainerStyle() {
        return containerStyle;
    }

    public RectDto getRect() {
        return rect;
    }

    public List<ComponentDataDto> getChildren() {
        return children;
    }

    public CreateType getCreateType() {
        return createType;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setParent(final String parent) {
        this.parent = parent;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setRefPluginPkgId(final Long refPluginPkgId) {
        this.refPluginPkgId = refPluginPkgId;
    }

    public void setProps(final Map<String, Object> props) {
        this.props = props;
    }

    public void setStyle(final Map<String, Object> style) {
        this.style = style;
    }

    public void setContainerStyle(final StyleDto containerStyle) {
        this.containerStyle = containerStyle;
    }

    public void setRect(final RectDto rect) {
        this.rect = rect;
    }

    public void setChildren(final List<ComponentDataDto> children) {
        this.children = children;
    }

    public void setCreateType(final CreateType createType) {
        this.createType = createType;
    }

}
