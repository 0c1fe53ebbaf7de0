/*
 * Adds to BaseViewInfo a default flag, the owning page id and the list display type, such as
 * table, tree or map, for a table view.
 */
package com.zalmevel.ebuilder.form.client.entity.view;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;

/**
 * 表格视图数据类
 *
 */
public class TableViewInfo extends BaseViewInfo {

    private static final long serialVersionUID = -3321706100249060990L;
    /**
     * The fastjson annotation reads and writes this flag under the JSON key "default", because
     * default is a Java keyword.
     */
    private @JSONField(name = "default") boolean isDefault;
    /**
     * 所属页面id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    /**
     * 表格展示类型(表格、树形、地图等)
     */
    private EBListType viewType;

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

    public EBListType getViewType() {
        return viewType;
    }

    public void setViewType(EBListType viewType) {
        this.viewType = viewType;
    }

}
