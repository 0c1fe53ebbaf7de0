/*
 * Adds to VformField one Boolean flag for the standard browse button's main attribute field; it is
 * null until set.
 */
package com.zalmevel.ebuilder.form.base.entity;

import com.zalmevel.ebuilder.form.base.entity.obj.VformField;

/**
 * 用于标记主属性字段的类
 *
 */
public class MarkBrowserField extends VformField {


    /**
     * 标准浏览按钮主属性字段
     */
    private Boolean mainPrimaryKey;

    public Boolean getMainPrimaryKey() {
        return mainPrimaryKey;
    }

    public void setMainPrimaryKey(Boolean mainPrimaryKey) {
        this.mainPrimaryKey = mainPrimaryKey;
    }
}
