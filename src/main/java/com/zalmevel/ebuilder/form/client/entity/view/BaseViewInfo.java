package com.zalmevel.ebuilder.form.client.entity.view;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import java.io.Serializable;
import java.util.List;

/**
 * A view of a form (form, table or advanced view): its id, name, form and whether it is the
 * form's default view.
 */
public class BaseViewInfo implements Serializable {

    /**
     * Fixed at 1. Changing it makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Long objId;

    /**
     * fastjson reads and writes this under the key "default", which is a Java keyword and so can't
     * be the field name. Being a primitive, it is false when the key is absent.
     */
    @JSONField(name = "default")
    private boolean isDefault;

    /** The address the view opens at. */
    private String url;

    /** The kind of the view: form, table or advanced. */
    private ViewTypeEnum viewTypeEnum;

    /** The terminals (PC, mobile) the view is for. */
    private List<TerminalType> terminalScopes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * Bean property "default": the getter drops the "is" of the field name, and the setter matches
     * it.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ViewTypeEnum getViewTypeEnum() {
        return viewTypeEnum;
    }

    public void setViewTypeEnum(ViewTypeEnum viewTypeEnum) {
        this.viewTypeEnum = viewTypeEnum;
    }

    /**
     * Returns the held list itself, not a copy, so changes through it reach this view.
     */
    public List<TerminalType> getTerminalScopes() {
        return terminalScopes;
    }

    public void setTerminalScopes(List<TerminalType> terminalScopes) {
        this.terminalScopes = terminalScopes;
    }
}
