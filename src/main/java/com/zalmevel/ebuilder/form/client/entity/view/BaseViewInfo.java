package com.zalmevel.ebuilder.form.client.entity.view;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;

/**
 * A view of a form (form, table or advanced view): its id, name, form and whether it is the
 * form's default view.
 */
public class BaseViewInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Long objId;

    @JSONField(name = "default")
    private boolean isDefault;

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

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
