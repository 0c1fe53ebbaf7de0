/*
 * Input for saving the batch-add reference control setup of a list: one field id plus the list of
 * configuration entities for that field, passed in and out through plain getters and setters.
 */
package com.zalmevel.ebuilder.form.base.request.list;

import com.zalmevel.ebuilder.form.base.entity.list.ListEbuilderBrowserGroupEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 保存列表批量添加参照控件配置入参
 */
public class ListEbuilderBrowserGroupRequest implements Serializable {

    /**
     * 字段标识|id
     */
    private Long fieldId;

    /**
     * 配置List
     */
    private List<ListEbuilderBrowserGroupEntity> ebuilderList;

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public List<ListEbuilderBrowserGroupEntity> getEbuilderList() {
        return ebuilderList;
    }

    public void setEbuilderList(List<ListEbuilderBrowserGroupEntity> ebuilderList) {
        this.ebuilderList = ebuilderList;
    }
}
