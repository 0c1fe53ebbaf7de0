/*
 * Adds to BaseViewInfo a default flag, the owning page id and the layout template type for a form
 * view.
 */
package com.zalmevel.ebuilder.form.client.entity.view;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;

public class FormViewInfo extends BaseViewInfo {

    private static final long serialVersionUID = 128257643249347623L;

    /**
     * The fastjson annotation reads and writes this flag under the JSON key "default", since
     * default is a Java keyword and cannot be used as a field name.
     */
    private @JSONField(name = "default") boolean isDefault;
    /**
     * 所属页面id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    /**
     * 模板类型
     */
    private LayoutTypeEnum layoutType;

    /**
     * Overrides the BaseViewInfo accessor so the flag comes from this class's own field.
     */
    @Override
    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Jackson writes this id as a JSON string because of the ToStringSerializer on the field.
     */
    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public LayoutTypeEnum getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutTypeEnum layoutType) {
        this.layoutType = layoutType;
    }

}
