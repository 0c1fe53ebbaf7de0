/*
 * Maps a row of table ebdf_excellist_config through the MyBatis-Plus @TableName annotation. It
 * links a list id and a form data id to one config string, on top of whatever BaseEntity supplies.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * 列表excel编辑列表配置
 */
@TableName("ebdf_excellist_config")
public class EbCommonExcelEditListConfig extends BaseEntity {
    private Long listId;
    private Long formDataId;
    /**
     * Kept as an opaque string; nothing here parses or checks its content.
     */
    private String config;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(Long formDataId) {
        this.formDataId = formDataId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
